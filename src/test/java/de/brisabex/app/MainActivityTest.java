/*
 * Checks the frame that MainActivity puts around its pages: tabs kept in step with the pager, the
 * start-up dialogs and downloaded menu, drawables and widths that follow the orientation, the back
 * key, the options menu and the hidden developer page. Each test starts the app against ShopServer
 * through App.start, which already waits for the categories and the notice.
 */
package de.brisabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Indexed by ISO weekday minus one, so Monday, value 1, gives Montag.
	 */
	private static final String[] DAYS = {"Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag"};

	@Test
	public void startShowsTabsPopupNoticeAndDownloadedMenu() throws Exception {
		MainActivity main = App.start();

		assertEquals(4, main.getActionBar().getTabCount());
		// Tab and pager follow each other in both directions.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		assertEquals(2, main.mViewPager.getCurrentItem());
		main.mViewPager.setCurrentItem(3);
		assertEquals(3, main.getSupportActionBar().getSelectedTab().getPosition());

		// Start-up shows a dialog titled with today's weekday, next to the notice whose message is
		// the server's message file, trimmed.
		assertNotNull(App.dialog(DAYS[LocalDate.now().getDayOfWeek().getValue() - 1]));
		assertEquals(Files.readString(Path.of("stubs/server/shop/message.txt")).trim(),
				shadowOf(App.dialog("Achtung!")).getMessage().toString());

		LinearLayout categories = App.categories(main);
		assertEquals(6, categories.getChildCount());
		// The downloaded menu is kept as menu.csv among the app's private files.
		assertTrue(main.getFileStreamPath("menu.csv").length() > 0);
		// Pizza starts as the selected category.
		assertEquals(R.drawable.bordered_category_selected,
				shadowOf(App.find(categories, "Pizza").getBackground()).getCreatedFromResId());
	}

	@Test
	public void headerAndCartRulersFollowTheOrientation() throws Exception {
		MainActivity main = App.start();
		App.tap(App.openDish(main, "Vorspeisen", 1), "Hinzufügen");
		App.tap(App.openDish(main, "Vorspeisen", 2), "Hinzufügen");
		// Index 1 of the cart is the separator between the two rows, and its first child is the
		// ruler.
		View ruler = ((ViewGroup) ((ViewGroup) main.getOrder().getView().findViewById(R.id.orderLinearLayout))
				.getChildAt(1)).getChildAt(0);
		int width = main.getWindowManager().getDefaultDisplay().getWidth();
		int height = main.getWindowManager().getDefaultDisplay().getHeight();

		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.onConfigurationChanged(landscape);
		// Landscape uses the action bar background without the logo, and portrait the one with it.
		assertEquals(R.drawable.actionbar_background, actionBarBackground(main));
		// The ruler is 7/12 of the display's longer side in landscape and of its shorter side in
		// portrait, with integer division: on 480 by 800 pixels that is 5600 / 12 = 466 and 3360 /
		// 12 = 280.
		assertEquals(Math.max(width, height) * 7 / 12, ruler.getLayoutParams().width);

		Configuration portrait = new Configuration(landscape);
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		main.onConfigurationChanged(portrait);
		assertEquals(R.drawable.actionbar_background_logo, actionBarBackground(main));
		assertEquals(Math.min(width, height) * 7 / 12, ruler.getLayoutParams().width);
	}

	/**
	 * Reads the platform action bar container's private mBackground field by reflection, since
	 * there is no public getter, and returns the resource the drawable was created from.
	 */
	private static int actionBarBackground(MainActivity main) {
		View container = main.getWindow().getDecorView()
				.findViewById(main.getResources().getIdentifier("action_bar_container", "id", "android"));
		return shadowOf((android.graphics.drawable.Drawable) ReflectionHelpers.getField(container, "mBackground"))
				.getCreatedFromResId();
	}

	@Test
	public void backKeyGoesOneTabBackAndAsksOnTheFirst() throws Exception {
		MainActivity main = App.start();
		main.mViewPager.setCurrentItem(2);
		main.onBackPressed();
		assertEquals(1, main.getSupportActionBar().getSelectedTab().getPosition());
		assertEquals(1, main.mViewPager.getCurrentItem());
		// The second back reaches the first tab.
		main.onBackPressed();

		// On the first tab, back asks before leaving, and the negative button keeps the activity
		// open.
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Möchten Sie die App beenden?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void optionsMenuOpensItsDialogsAndExits() throws Exception {
		MainActivity main = App.start();
		String today = DAYS[LocalDate.now().getDayOfWeek().getValue() - 1];

		// Daily offers, imprint and terms each open a dialog with its own title; of the four
		// items, only exit finishes the activity.
		shadowOf(main).clickMenuItem(R.id.action_daily);
		assertEquals(today, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.action_impressum);
		assertEquals("Impressum", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.action_agb);
		assertEquals("AGB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.action_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void fiftiethTapOnTheHomePageOpensTheDeveloperPage() throws Exception {
		MainActivity main = App.start();
		// The first child of the home page's root view takes the taps.
		View home = ((ViewGroup) main.getHome().getView()).getChildAt(0);
		for (int i = 0; i < 49; i++) {
			home.performClick();
		}
		// 49 taps start nothing; the page opens on the 50th.
		assertNull(shadowOf(main).getNextStartedActivity());
		home.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DeveloperFunActivity.class.getName(), started.getComponent().getClassName());

		// Builds the started page from its intent to check the layout it shows.
		DeveloperFunActivity page = Robolectric.buildActivity(DeveloperFunActivity.class, started).setup().get();
		assertNotNull(App.find(page.getWindow().getDecorView(), "Entwickler-Seite"));
	}
}
