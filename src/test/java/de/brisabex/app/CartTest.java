/*
 * Fills the cart through the menu's dish dialogs, then checks how deleting and editing rows change
 * the rows, the separators between them, the empty-cart hint and the totals. Rows and separators
 * share one layout, so a row's index counts the separators before it.
 */
package de.brisabex.app;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Test
	public void deleteRemovesTheRowWithItsSeparatorAndShowsTheHintWhenEmpty() throws Exception {
		MainActivity main = App.start();
		View order = main.getOrder().getView();
		ViewGroup cart = (ViewGroup) order.findViewById(R.id.orderLinearLayout);
		App.tap(App.openDish(main, "Vorspeisen", 2), "Hinzufügen");
		App.tap(App.openDish(main, "Pizza", 81), "Hinzufügen");
		App.tap(App.openDish(main, "Beilagen", 109), "Hinzufügen");
		assertEquals(View.GONE, order.findViewById(R.id.emptyOrder).getVisibility());
		assertEquals(5, cart.getChildCount());
		// Three rows with a separator between each pair make five children, and the total is 2,50€
		// + 9,00€ + 2,50€ for the dishes plus 1,50€ delivery.
		assertEquals("15,50€", total(order));

		// A row's first child deletes it. Removing the middle row, the pizza, also removes one
		// separator, which leaves 2,50€ + 2,50€ + 1,50€ = 6,50€.
		App.cartRow(main, 2).getChildAt(0).performClick();
		assertEquals(3, cart.getChildCount());
		assertEquals("Knoblauchbrot", App.text(App.cartRow(main, 0), 2));
		assertEquals("Pommes frites", App.text(App.cartRow(main, 2), 2));
		assertEquals("6,50€", total(order));

		// With one row left there is no separator, and the hint stays hidden until the last row is
		// gone.
		App.cartRow(main, 0).getChildAt(0).performClick();
		assertEquals(1, cart.getChildCount());
		assertEquals(View.GONE, order.findViewById(R.id.emptyOrder).getVisibility());
		App.cartRow(main, 0).getChildAt(0).performClick();
		assertEquals(0, cart.getChildCount());
		assertEquals(View.VISIBLE, order.findViewById(R.id.emptyOrder).getVisibility());
		// An empty cart still counts the delivery cost in its total.
		assertEquals("1,50€", total(order));
	}

	@Test
	public void tappingARowAndOkRebuildsItWithTheNewPrice() throws Exception {
		MainActivity main = App.start();
		Dialog gyros = App.openDish(main, "Grill", 20);
		App.choose(gyros, "klein");
		App.choose(gyros, "ketchup");
		App.tap(gyros, "Hinzufügen");

		// Tapping a row reopens the dish dialog. OK replaces that row instead of adding one, and
		// the note shows only the sauce chosen last.
		App.cartRow(main, 0).performClick();
		Dialog edit = App.openedDialog();
		App.choose(edit, "metaxasauce");
		App.tap(edit, "OK");
		assertEquals(1, ((ViewGroup) App.cartRow(main, 0).getParent()).getChildCount());
		assertEquals("8,50€", App.text(App.cartRow(main, 0), 1));
		assertEquals("mit Zaziki,  mit Zwiebeln,  mit Pommes mit Metaxasauce", App.text(App.cartRow(main, 0), 4));
		// 8,50€ for the dish plus 1,50€ delivery.
		assertEquals("10,00€", total(main.getOrder().getView()));

		App.cartRow(main, 0).performClick();
		edit = App.openedDialog();
		// Slaw drops the sauce and its charge, giving the same 7,50€ that DishEditDialogTest
		// expects for the small plate with slaw.
		App.choose(edit, "slaw");
		App.tap(edit, "OK");
		assertEquals("7,50€", App.text(App.cartRow(main, 0), 1));
	}

	private static String total(View page) {
		return ((TextView) page.findViewById(R.id.textViewTotalAmount)).getText().toString();
	}
}
