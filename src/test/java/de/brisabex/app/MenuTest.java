/*
 * Checks the menu page built from the downloaded menu: the category strip, the dishes of the
 * selected category and today's daily price. In the dish list, rows alternate with separators. A
 * row's first child holds the number at index 0 and the price at index 2, and its second child
 * holds the description.
 */
package de.brisabex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** The menu's daily offers, Monday first: category, dish number, daily price. */
	private static final String[][] DAILY = {{"Vorspeisen", "1", "3,00€"}, {"Grill", "20", "8,00€"}, {"Grill", "22", "7,50€"},
			{"Pasta", "40", "6,00€"}, {"Salate", "70", "5,50€"}, {"Salate", "71", "6,00€"}, {"Grill", "21", "8,50€"}};

	@Test
	public void categoriesStandInDishNumberOrderAndShowTheirDishes() throws Exception {
		MainActivity main = App.start();
		LinearLayout categories = App.categories(main);
		String order = "";
		for (int i = 0; i < categories.getChildCount(); i++) {
			order += ((TextView) categories.getChildAt(i)).getText() + " ";
		}
		// Categories follow their lowest dish number: Pizza starts at 69 and Salate at 70, so
		// Pizza comes first.
		assertEquals("Vorspeisen Grill Pasta Pizza Salate Beilagen ", order);

		LinearLayout dishes = (LinearLayout) main.getMenu().getView().findViewById(R.id.linearLayoutDishes);
		assertEquals(R.drawable.bordered_category_selected, background(App.find(categories, "Pizza")));
		assertEquals("69. 78. 80. 81. ", numbers(dishes));
		ViewGroup margherita = (ViewGroup) App.find(dishes, "69. ").getParent().getParent();
		assertEquals("6,50€", ((TextView) ((ViewGroup) margherita.getChildAt(0)).getChildAt(2)).getText().toString());
		assertEquals("mit Tomatensoße und Käse", ((TextView) margherita.getChildAt(1)).getText().toString());

		// Tapping another category moves the highlight and replaces the dish list.
		App.find(categories, "Salate").performClick();
		assertEquals(R.drawable.bordered_category_selected, background(App.find(categories, "Salate")));
		assertEquals(R.drawable.bordered_category, background(App.find(categories, "Pizza")));
		assertEquals("70. 71. ", numbers(dishes));
		// Two dish rows with one separator between them.
		assertEquals(3, dishes.getChildCount());
	}

	@Test
	public void dailyPriceAppliesOnTodaysWeekday() throws Exception {
		MainActivity main = App.start();
		// DAILY is indexed by ISO weekday minus one, as in MainActivityTest.
		String[] today = DAILY[LocalDate.now().getDayOfWeek().getValue() - 1];
		App.find(App.categories(main), today[0]).performClick();
		View dishNo = App.find(main.getMenu().getView().findViewById(R.id.linearLayoutDishes), today[1] + ". ");
		// The number's parent is the header row, and its third child is the price.
		assertEquals(today[2], ((TextView) ((ViewGroup) dishNo.getParent()).getChildAt(2)).getText().toString());
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The dish numbers shown, in their order. */
	private static String numbers(LinearLayout dishes) {
		String numbers = "";
		// Steps by two to skip the separators.
		for (int i = 0; i < dishes.getChildCount(); i += 2) {
			numbers += ((TextView) ((ViewGroup) ((ViewGroup) dishes.getChildAt(i)).getChildAt(0)).getChildAt(0)).getText();
		}
		return numbers;
	}
}
