/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: only the member that
 * the app calls, handing the work on to the platform's action bar (android.app.ActionBar).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	/**
	 * Never null here, unlike appcompat.
	 */
	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			supportActionBar = new ActionBar(this, getActionBar());
		}
		return supportActionBar;
	}
}
