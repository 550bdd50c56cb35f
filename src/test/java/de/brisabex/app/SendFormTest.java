/*
 * Checks the send page. Delivery costs are chosen by city or dropped for pickup, and they show on
 * both the cart and send pages. The customer's details are kept in the activity's preferences on
 * pause and filled in at the next start, also when the system has recreated the activity.
 */
package de.brisabex.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SendFormTest {

	@Test
	public void deliveryCostsFollowTheCityAndPickupInBothTotals() throws Exception {
		MainActivity main = App.start();
		View order = main.getOrder().getView();
		View send = main.getSend().getView();
		App.tap(App.openDish(main, "Pizza", 81), "Hinzufügen");
		assertEquals("1,50€", text(order, R.id.textViewDeliveryCosts));
		// 9,00€ for dish 81 plus 1,50€ delivery for the preselected city.
		assertEquals("10,50€", text(send, R.id.textViewTotalAmount));

		((Spinner) send.findViewById(R.id.spinnerCity)).setSelection(3);
		// The spinner reports a selection through the main looper, so the looper must run before
		// the costs change.
		App.idle();
		assertEquals("Lage", ((Spinner) send.findViewById(R.id.spinnerCity)).getSelectedItem());
		assertEquals(View.VISIBLE, order.findViewById(R.id.relativeLayoutDeliveryCosts).getVisibility());
		assertEquals("2,50€", text(order, R.id.textViewDeliveryCosts));
		// Lage costs 2,50€ delivery: 9,00€ + 2,50€ = 11,50€.
		assertEquals("11,50€", text(order, R.id.textViewTotalAmount));
		assertEquals("11,50€", text(send, R.id.textViewTotalAmount));

		send.findViewById(R.id.radioButtonPickup).performClick();
		assertEquals(View.GONE, order.findViewById(R.id.relativeLayoutDeliveryCosts).getVisibility());
		// Pickup hides the delivery line and leaves only the dish's 9,00€.
		assertEquals("9,00€", text(order, R.id.textViewTotalAmount));
		assertEquals("9,00€", text(send, R.id.textViewTotalAmount));
	}

	@Test
	public void detailsAreSavedOnPauseAndFilledInAtTheNextStart() throws Exception {
		ShopServer.start();
		// A first activity, started without App.start's wait; the details typed into it are saved
		// by pause.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		App.fill(first.get(), "Muster", "Erika", "Hauptstraße 1", "05231 12345");
		((TextView) first.get().findViewById(R.id.editTextNote)).setText("Bitte klingeln");
		((Spinner) first.get().findViewById(R.id.spinnerCity)).setSelection(3);
		first.pause();

		// A second activity reads them back into its form.
		View send = App.start().getSend().getView();
		assertEquals("Muster", text(send, R.id.editTextLastname));
		assertEquals("Erika", text(send, R.id.editTextFirstname));
		assertEquals("Hauptstraße 1", text(send, R.id.editTextStreet));
		assertEquals("05231 12345", text(send, R.id.editTextPhone));
		assertEquals("Bitte klingeln", text(send, R.id.editTextNote));
		assertEquals("Lage", ((Spinner) send.findViewById(R.id.spinnerCity)).getSelectedItem());
	}

	@Test
	public void anActivityRecreatedByTheSystemSavesTheDetailsOnPause() throws Exception {
		ShopServer.start();
		Bundle state = new Bundle();
		// Saves an activity's state and destroys it, then sets up a new one from that bundle, as
		// the system would on recreation.
		Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(state);
		App.fill(again.get(), "Muster", "Erika", "Hauptstraße 1", "05231 12345");
		again.pause();
		// getPreferences(0) is the private preferences file of the activity class, so it is shared
		// by every instance of MainActivity.
		assertEquals("Muster", again.get().getPreferences(0).getString("name", null));
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
