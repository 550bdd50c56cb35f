/*
 * Main screen of the app: action bar tabs are kept in step with a ViewPager whose four pages are
 * the home, menu, order and send fragments, created and wired together once by the pager adapter.
 * On start it fetches a server message and the menu file on background threads, posting dialogs,
 * toasts and the menu reload back to the UI thread, and shows the popup for the current weekday.
 * The send page's contact fields go into the activity's preferences on pause, on destroy and
 * before each order is sent. Sending runs off the UI thread behind a dialog that stays up until a
 * result arrives.
 */
package de.brisabex.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * Number of developerFun calls needed to open the hidden activity.
	 */
	private static final int DEVELOPERFUNCOUNTERMAX = 50;
	
	/**
	 * The four page fragments are assigned only in the SectionsPagerAdapter constructor, so they
	 * stay null until onCreate has built the adapter.
	 */
	private HomeFragment home;
	private OrderFragment order;
	private MenuFragment menu;
	private SendFragment send;
	private int developerFunCounter = 0;

	private Resources resources;

	private ActionBar actionBar;
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pager's pages are the fragments made below, so the ones saved by a system
		// recreation are not restored: they would come back without their arguments.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		
		resources = getResources();

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setIcon(android.R.color.transparent);
	    actionBar.setTitle("");
		
		// Building the adapter also creates the fragments, so this must come before anything below
		// that uses getMenu, getOrder or getSend.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// With four pages, an offscreen limit of three keeps every page's view alive whichever
		// page is shown; savePreferences and sendOrder read views of the send and order pages
		// through getView.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Swiping selects the matching tab, and onTabSelected does the reverse, so tab and page
		// stay on the same position.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		
		// load pages faster
		mViewPager.setOffscreenPageLimit(3);

		// One icon per tab, indexed by pager position, so the order must match getItem: home,
		// menu, order, send.
		int[] icons = {R.drawable.home, R.drawable.menu, R.drawable.cart,  R.drawable.send};
		
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			ActionBar.Tab newTab = actionBar.newTab();
			newTab.setIcon(resources.getDrawable(icons[i])).setTabListener(this);
			actionBar.addTab(newTab);
		}
		
		// Both calls return at once after starting their own threads, so the weekday popup below
		// does not wait for them.
		checkServerMessage();
		downloadMenu();
		changeHeader(resources.getConfiguration());
		
		openDailyPopup();
	}
	
	/**
	 * Network access runs on a separate thread because Android forbids it on the UI thread. A
	 * failed connection only prints the stack trace.
	 */
	private void checkServerMessage()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				// Make the server call
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
					HttpUriRequest request = new HttpGet("http://orders.example/message.php?version=1.1");
					HttpResponse response = httpclient.execute(request);
					
					String result = "";
					Scanner s = new Scanner(response.getEntity().getContent());
					// Joins lines with newlines, e.g. lines a and b give "a\nb\n", and trim then
					// drops the trailing newline.
					while(s.hasNextLine())
					{
						result += s.nextLine() + "\n";
					}
					s.close();

					final String serverMessage = result.trim();

					// A reply that is empty or only whitespace shows no dialog.
					if(!"".equals(serverMessage))
					{
						// showing the dialog in UI Thread
						runOnUiThread(new Runnable() {
							public void run()
							{
								// Runs on the UI thread because dialogs may only be built and
								// shown there.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
								alertDialogBuilder.setTitle("Achtung!");
								alertDialogBuilder.setMessage(serverMessage).setCancelable(true).setPositiveButton(resources.getString(R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id)
									{
									}
								});

								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
							}
						});
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};

		// starting the thread
		t.start();
	}
	
	/**
	 * The title and message are chosen by the current day of the week from the default calendar.
	 * This runs at start and from the options menu.
	 */
	private void openDailyPopup()
	{
		String message = "";
		String title = "";
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_WEEK);
		switch (day)
		{
			case Calendar.SUNDAY:
				title = resources.getString(R.string.dialog_sunday_title);
				message = resources.getString(R.string.dialog_sunday_message);
				break;
			case Calendar.MONDAY:
				title = resources.getString(R.string.dialog_monday_title);
				message = resources.getString(R.string.dialog_monday_message);
				break;
			case Calendar.TUESDAY:
				title = resources.getString(R.string.dialog_tuesday_title);
				message = resources.getString(R.string.dialog_tuesday_message);
				break;
			case Calendar.WEDNESDAY:
				title = resources.getString(R.string.dialog_wednesday_title);
				message = resources.getString(R.string.dialog_wednesday_message);
				break;
			case Calendar.THURSDAY:
				title = resources.getString(R.string.dialog_thursday_title);
				message = resources.getString(R.string.dialog_thursday_message);
				break;
			case Calendar.FRIDAY:
				title = resources.getString(R.string.dialog_friday_title);
				message = resources.getString(R.string.dialog_friday_message);
				break;
			case Calendar.SATURDAY:
				title = resources.getString(R.string.dialog_saturday_title);
				message = resources.getString(R.string.dialog_saturday_message);
				break;
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message).setCancelable(true).setPositiveButton(resources.getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy()
	{
		savePreferences();
		super.onDestroy();
	}

	@Override
    protected void onPause() {
        savePreferences();
        super.onPause();
    }
    
    /**
     * Copies six values from the send page's views into this activity's private preferences under
     * the keys name, firstname, street, city, phone and note. Commit writes them before returning.
     * The send fragment's view must exist, and the city spinner must have a selected item.
     */
    private void savePreferences()
    {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("name", ((TextView) getSend().getView().findViewById(R.id.editTextLastname)).getText().toString());
		editor.putString("firstname", ((TextView) getSend().getView().findViewById(R.id.editTextFirstname)).getText().toString());
		editor.putString("street", ((TextView) getSend().getView().findViewById(R.id.editTextStreet)).getText().toString());
		editor.putString("city", ((Spinner) getSend().getView().findViewById(R.id.spinnerCity)).getSelectedItem().toString());
		editor.putString("phone", ((TextView) getSend().getView().findViewById(R.id.editTextPhone)).getText().toString());
		editor.putString("note", ((TextView) getSend().getView().findViewById(R.id.editTextNote)).getText().toString());
		editor.commit();
    }

	public HomeFragment getHome()
	{
		return home;
	}

	public MenuFragment getMenu()
	{
		return menu;
	}

	public OrderFragment getOrder()
	{
		return order;
	}

	public SendFragment getSend()
	{
		return send;
	}

	/**
	 * Every 50th call opens DeveloperFunActivity and restarts the count: calls 1 to 49 do nothing,
	 * and call 50 opens it.
	 */
	public void developerFun(View view)
	{
		developerFunCounter++;
		if(developerFunCounter == DEVELOPERFUNCOUNTERMAX)
		{
			developerFunCounter = 0;
			Intent developerFunIntent = new Intent(this, DeveloperFunActivity.class);
			startActivity(developerFunIntent);
		}
	}

	/**
	 * Saves the contact fields, then sends the order on a worker thread. Meanwhile an
	 * indeterminate dialog stays on screen, with its only button disabled and cancelling turned
	 * off until the reply arrives.
	 */
	public void sendOrder(View view)
	{
		savePreferences();
		
		final ProgressDialog progressDialog = new ProgressDialog(view.getContext());
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(getString(R.string.sendDialogTitle));
		progressDialog.setMessage(getString(R.string.sendDialogMessage));
		progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.sendDialogButton), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				progressDialog.dismiss();
			}
		});
		progressDialog.show();
		// The button exists only after show has created the dialog's views.
		progressDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setEnabled(false);
		progressDialog.setCancelable(false);
		
		// Create a new thread where you perform long-time operation
			Thread t = new Thread()
		{
			public void run()
			{
				final String result = Transmitter.sendOrder(MainActivity.this);

				// showing the dialog in UI Thread
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						progressDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setEnabled(true);
						progressDialog.setIndeterminateDrawable(null);
						// Success means the result starts with the success string; what follows
						// that prefix and one separator character becomes the message. For a
						// 10-character prefix, the message is the substring from index 11. On
						// success the order page's entries are removed and its total is
						// recalculated. Any other result is shown as error text.
						if (result.startsWith(getString(R.string.orderSuccessfull)))
						{
							progressDialog.setTitle(getString(R.string.orderSuccessfull));
							String message = result.substring(getString(R.string.orderSuccessfull).length() + 1);
							progressDialog.setMessage(message);
							((LinearLayout) getOrder().getView().findViewById(R.id.orderLinearLayout)).removeAllViews();
							getOrder().updateTotal();
						}
						else
						{
							progressDialog.setTitle(getString(R.string.sendErrorTitle));
							progressDialog.setMessage(result);
						}
					}
				});
			}
		};

		// starting the thread
		t.start();
	}
	
	/**
	 * Reached when the activity handles a configuration change itself instead of being recreated;
	 * it keeps the header in line with the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		changeHeader(newConfig);
	}

	/**
	 * Landscape gets the header image as icon over a plain background. Portrait, or a null
	 * configuration, gets an empty icon over the background with the logo.
	 */
	private void changeHeader(Configuration newConfig)
	{
		if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			actionBar.setIcon(resources.getDrawable(R.drawable.header2));
			actionBar.setBackgroundDrawable(resources.getDrawable(R.drawable.actionbar_background));
		}
		else
		{
			actionBar.setIcon(resources.getDrawable(R.drawable.empty));
			actionBar.setBackgroundDrawable(resources.getDrawable(R.drawable.actionbar_background_logo));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Items handled here return true; any other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean ret = false;
		switch(item.getItemId())
		{

			case R.id.action_daily:
				openDailyPopup();
				ret = true;
				break;
			case R.id.action_impressum:
				openImpressumPopup();
				ret = true;
				break;
			case R.id.action_agb:
				openAGBPopup();
				ret = true;
				break;
			case R.id.action_exit:
				exit();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	private void openImpressumPopup()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.action_impressum);
		alertDialogBuilder.setMessage(R.string.dialog_impressum).setCancelable(true).setPositiveButton(resources.getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	private void openAGBPopup()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.action_agb);
		alertDialogBuilder.setMessage(R.string.dialog_agb).setCancelable(true).setPositiveButton(resources.getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	private void exit()
	{
		finish();
	}
	
	/**
	 * Moving the pager here, together with the page listener in onCreate, keeps tab and page in
	 * step.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}
	
	/**
	 * Turns price text into whole cents: the comma becomes a point and the euro sign is dropped,
	 * so "12,50€" gives 12.5 × 100 = 1250. Rounding instead of casting keeps 1.15 × 100, which is
	 * 114.99999999999999 in double arithmetic, at 115. Text that is still not a number makes
	 * parseDouble throw NumberFormatException.
	 */
	public static int parsePrice(String price)
	{
		return (int)Math.round(Double.parseDouble(price.replace(",", ".").replace("€", "")) * 100.0);
	}
	
	/**
	 * Cents below ten get a leading zero: 1250 gives "12,50€" and 905 gives "9,05€".
	 */
	public static String priceToString(int price)
	{
		String s = (price%100 < 10) ? "0" : "";
		return (price / 100) + "," + s + (price % 100) + "€";
	}
	
	/**
	 * Creates the four fragments once and hands them their references: the order and send pages
	 * get this activity, and the menu page gets the order page and this activity. getItem returns
	 * these same instances rather than new ones, so the activity's fields point at the fragments
	 * the pager shows.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			home = new HomeFragment();
			
			order = new OrderFragment();
			order.setArguments(MainActivity.this);
			
			menu = new MenuFragment();
			menu.setArguments(order, MainActivity.this);
			
			send = new SendFragment();
			send.setArguments(MainActivity.this);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch(position)
			{
				case 1:
					fragment = menu;
					break;
				case 2:
					fragment = order;
					break;
				case 3:
					fragment = send;
					break;
				// Position 0, and any position outside 1 to 3, gives the home page.
				default:
					fragment = home;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the default locale; a position outside 0 to 3 returns
			// null.
			Locale l = Locale.getDefault();
			String retval = null;
			switch (position) {
			case 0:
				retval = getString(R.string.title_section1).toUpperCase(l);
				break;
			case 1:
				retval = getString(R.string.title_section2).toUpperCase(l);
				break;
			case 2:
				retval = getString(R.string.title_section3).toUpperCase(l);
				break;
			case 3:
				retval = getString(R.string.title_section4).toUpperCase(l);
				break;
			}
			
			return retval;
		}
	}

	@Override
	public void onBackPressed()
	{
		// On the first tab, back asks before finishing. On any other tab it selects the tab to the
		// left, which also moves the pager through onTabSelected; for example, send at 3 goes to
		// order at 2.
		switch (actionBar.getSelectedTab().getPosition())
		{
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setMessage(getResources().getString(R.string.exit_message));
				builder.setPositiveButton(getResources().getString(R.string.exit_yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						MainActivity.this.finish();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.exit_no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			default:
				actionBar.selectTab(actionBar.getTabAt(actionBar.getSelectedTab().getPosition() - 1));
				break;
		}
	}
	
	/**
	 * Downloads the menu on a worker thread and stores it, trimmed, as menu.csv in the app's
	 * private storage, replacing any earlier file. The download completes before the file is
	 * opened, so a failed connection leaves an earlier file untouched and shows a long toast
	 * instead.
	 */
	private void downloadMenu()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				String menu = "";
				try
				{
					URL download = new URL("http://orders.example/menu.csv");
					Scanner s = new Scanner(download.openStream());
	
					while (s.hasNextLine())
					{
						menu += s.nextLine() + "\n";
					}
					s.close();
					menu = menu.trim();

					String filename = "menu.csv";
					FileOutputStream outputStream;

					outputStream = MainActivity.this.openFileOutput(filename, MODE_PRIVATE);
					// getBytes encodes with the platform default charset.
					outputStream.write(menu.getBytes());
					outputStream.close();
					
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// without its view yet, the menu page reads the file when it creates it
							if (MainActivity.this.getMenu().getView() != null) {
								MainActivity.this.getMenu().reloadMenu();
							}
					}});
				}
				catch (IOException e)
				{
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
					        Toast toast = Toast.makeText(getApplicationContext(), "Verbindung zum Internet fehlgeschlagen", Toast.LENGTH_LONG);
					        toast.show();
					}});
				}
			}
		};
		
		t.start();
	}
}
