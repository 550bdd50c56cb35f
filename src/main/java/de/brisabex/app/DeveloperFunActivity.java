package de.brisabex.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The hidden page that MainActivity opens after DEVELOPERFUNCOUNTERMAX taps on the home page.
 */
public class DeveloperFunActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds the text "Entwickler-Seite" that MainActivityTest looks for.
		setContentView(R.layout.activity_developer_fun);
	}
}
