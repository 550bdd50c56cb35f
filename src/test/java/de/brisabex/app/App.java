package de.brisabex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shop.ShopServer;

/** Starts MainActivity against the stand-in server and waits for the start-up work of its threads. */
final class App {

	static MainActivity start() throws Exception {
		ShopServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both the category list and the "Achtung!" notice come from work on other threads, so
		// start waits until both have reached the main looper.
		waitFor(() -> categories(main).getChildCount() > 0 && dialog("Achtung!") != null);
		return main;
	}

	/** Runs the main looper until the condition holds, for work that the app's threads post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds, before the test fails.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static LinearLayout categories(MainActivity main) {
		return (LinearLayout) main.getMenu().getView().findViewById(R.id.linearLayoutCategories);
	}

	/** The last alert dialog shown with this title, or null. */
	static AlertDialog dialog(String title) {
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf lets a dialog without a title compare as "null" instead of throwing;
			// each later match replaces found.
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	/** The first view under root that shows this text, or null. */
	static View find(View root, String text) {
		return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
	}

	/** The first view under root, depth first, that matches, or null. */
	static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a category and then a dish of it in the menu, and gives the dish dialog that opens. */
	static Dialog openDish(MainActivity main, String category, int dishno) {
		find(categories(main), category).performClick();
		// Dish numbers show as "N. " with a trailing space; two getParent calls climb from that
		// text to the clickable dish row.
		LinearLayout dishes = (LinearLayout) main.getMenu().getView().findViewById(R.id.linearLayoutDishes);
		((View) find(dishes, dishno + ". ").getParent().getParent()).performClick();
		return openedDialog();
	}

	static Dialog openedDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the button that shows this text in the dialog. */
	static void tap(Dialog dialog, String text) {
		find(dialog.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/** Types the customer's details into the send page. */
	static void fill(MainActivity main, String name, String firstname, String street, String phone) {
		View send = main.getSend().getView();
		((TextView) send.findViewById(R.id.editTextLastname)).setText(name);
		((TextView) send.findViewById(R.id.editTextFirstname)).setText(firstname);
		((TextView) send.findViewById(R.id.editTextStreet)).setText(street);
		((TextView) send.findViewById(R.id.editTextPhone)).setText(phone);
	}

	/** Taps the send button and waits for the answer: the progress dialog's title and message. */
	static String send(MainActivity main) throws InterruptedException {
		find(main.getSend().getView(), "Bestellen").performClick();
		AlertDialog progress = (AlertDialog) openedDialog();
		// The progress dialog keeps the title "Bestellung" until the server's answer replaces it.
		waitFor(() -> !"Bestellung".equals(shadowOf(progress).getTitle().toString()));
		return shadowOf(progress).getTitle() + "\n" + ((TextView) progress.findViewById(android.R.id.message)).getText();
	}

	/** The cart's row at this index among its children, separators counted. */
	static OrderFragment.DishLayout cartRow(MainActivity main, int index) {
		// Rows and separators alternate, so the n-th dish in the cart sits at index 2n.
		return (OrderFragment.DishLayout) ((ViewGroup) main.getOrder().getView().findViewById(R.id.orderLinearLayout))
				.getChildAt(index);
	}

	/** The text of a cart row's child: 1 price, 2 name, 4 note or extras. */
	static String text(ViewGroup row, int child) {
		// Child 6 holds a pizza's added ingredients.
		return ((TextView) row.getChildAt(child)).getText().toString();
	}

	/** Checks the option that DishEditDialog.genID gives this name in the dialog. */
	static void choose(Dialog dialog, String option) {
		// A name with no option in the dialog finds no view, and performClick then throws a
		// NullPointerException.
		dialog.findViewById(DishEditDialog.genID(option)).performClick();
	}
}
