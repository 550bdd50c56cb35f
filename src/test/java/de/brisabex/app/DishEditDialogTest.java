/*
 * Drives the dish dialog and checks the price, name and note of the cart row that its choices
 * produce: sizes, the with and without options, sauces, side choices and pizza ingredients. Each
 * test adds its rows to one cart, so from the second row on each row sits behind a separator.
 */
package de.brisabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DishEditDialogTest {

	@Test
	public void okAddsTheChosenSizeWithItsNoteAndSauceAndCancelAddsNothing() throws Exception {
		MainActivity main = App.start();
		// Small plate, without Zaziki, with ketchup gives 7,80€. The size goes into the name in
		// brackets and each option into the note.
		Dialog gyros = App.openDish(main, "Grill", 20);
		App.choose(gyros, "klein");
		App.choose(gyros, "withoutZaziki");
		App.choose(gyros, "ketchup");
		App.tap(gyros, "Hinzufügen");
		OrderFragment.DishLayout row = App.cartRow(main, 0);
		assertEquals("7,80€", App.text(row, 1));
		assertEquals("Gyros-Teller (klein)", App.text(row, 2));
		assertEquals("ohne Zaziki,  mit Zwiebeln,  mit Pommes mit Ketchup", App.text(row, 4));

		Dialog margherita = App.openDish(main, "Pizza", 69);
		// The additives line of dish 69 is matched whole, including its trailing separator and
		// space.
		assertNotNull(App.find(margherita.getWindow().getDecorView(), "Dieses Gericht enthält: Phosphat, Stabilisator; Farbstoff; "));
		App.tap(margherita, "Abbrechen");
		// Cancel leaves only the Gyros row, with no separator added.
		assertEquals(1, ((ViewGroup) row.getParent()).getChildCount());
	}

	@Test
	public void pizzaIngredientsCostByEachDishsRule() throws Exception {
		MainActivity main = App.start();
		// dish number, ingredients added, price
		String[][] cases = {{"78", "4", "8,30€"}, {"80", "2", "18,00€"}, {"81", "1", "12,00€"}, {"69", "2", "6,10€"}};
		for (int i = 0; i < cases.length; i++) {
			Dialog dialog = App.openDish(main, "Pizza", Integer.parseInt(cases[i][0]));
			if (i == 3) {
				App.choose(dialog, "klein");
			}
			String add = i == 0 || i == 3 ? "Zutat hinzufügen" : "Zutat hinzufügen (Familienpizza)";
			for (int n = Integer.parseInt(cases[i][1]); n > 0; n--) {
				App.tap(dialog, add);
			}
			App.tap(dialog, "Hinzufügen");
			// Each row after the first brings a separator, so case i sits at index 2 * i.
			assertEquals(cases[i][0], cases[i][2], App.text(App.cartRow(main, 2 * i), 1));
		}
		// Child 6 lists the added ingredients; here each of the four taps added Salami.
		assertEquals("Salami, Salami, Salami, Salami", App.text(App.cartRow(main, 0), 6));

		// removed ingredients take their price back out: 78 keeps its three free ones
		App.cartRow(main, 0).performClick();
		Dialog edit = App.openedDialog();
		removeIngredient(edit);
		removeIngredient(edit);
		App.tap(edit, "OK");
		// The 8,30€ for four ingredients is the plain 7,50€ plus one charged ingredient, so with
		// two left the price falls back to 7,50€.
		assertEquals("7,50€", App.text(App.cartRow(main, 0), 1));
		App.cartRow(main, 6).performClick();
		edit = App.openedDialog();
		removeIngredient(edit);
		App.tap(edit, "OK");
		// The small 69 with two ingredients cost 6,10€ and loses 0,80€ for the one removed.
		assertEquals("5,30€", App.text(App.cartRow(main, 6), 1));
	}

	private static void removeIngredient(Dialog dialog) {
		ViewGroup ingredient = (ViewGroup) App.find(dialog.getWindow().getDecorView(),
				view -> view instanceof DishEditDialog.IngredientLayout);
		// The first ingredient row found; its second child removes it.
		ingredient.getChildAt(1).performClick();
	}

	@Test
	public void slawOrRiceHideTheSaucesAndChargeNoneButDish109HasThem() throws Exception {
		MainActivity main = App.start();
		Dialog gyros = App.openDish(main, "Grill", 20);
		App.choose(gyros, "klein");
		App.choose(gyros, "ketchup");
		App.choose(gyros, "slaw");
		// Choosing slaw takes the sauce options out of the dialog.
		assertNull(gyros.findViewById(DishEditDialog.genID("ketchup")));
		App.tap(gyros, "Hinzufügen");
		// The ketchup chosen before slaw is neither charged nor named in the note.
		assertEquals("7,50€", App.text(App.cartRow(main, 0), 1));
		assertEquals("mit Zaziki,  mit Zwiebeln,  mit Krautsalat", App.text(App.cartRow(main, 0), 4));

		App.tap(App.openDish(main, "Grill", 21), "Hinzufügen");
		Dialog rice = App.openDish(main, "Grill", 21);
		App.choose(rice, "metaxasauce");
		App.choose(rice, "rice");
		App.tap(rice, "Hinzufügen");
		// For dish 21, Metaxasauce together with rice costs the same as the plain dish.
		assertEquals(App.text(App.cartRow(main, 2), 1), App.text(App.cartRow(main, 4), 1));

		Dialog fries = App.openDish(main, "Beilagen", 109);
		App.choose(fries, "metaxasauce");
		App.tap(fries, "Hinzufügen");
		// Dish 109 keeps the sauce: 3,50€ against the 2,50€ that the plain fries cost in CartTest.
		assertEquals("3,50€", App.text(App.cartRow(main, 6), 1));
	}
}
