/*
 * Sends orders to ShopServer through the send page, then checks what arrives: the server's order
 * and customer lists, the answer in the progress dialog and the emptied cart, along with the
 * refusals that stop an order. The tests compare against the list sizes read before sending, so
 * entries already in the lists do not matter.
 */
package de.brisabex.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SendOrderTest {

	@Test
	public void ordersRegisterOncePostTheCartAndEmptyIt() throws Exception {
		MainActivity main = App.start();
		LinearLayout cart = (LinearLayout) main.getOrder().getView().findViewById(R.id.orderLinearLayout);
		int customers = ShopServer.CUSTOMERS.size();
		int orders = ShopServer.ORDERS.size();
		App.tap(App.openDish(main, "Pizza", 81), "Hinzufügen");
		App.tap(App.openDish(main, "Pizza", 78), "Hinzufügen");
		App.fill(main, "Muster", "Erika", "Hauptstraße 1", "05231 12345");

		// 9,00€ + 7,50€ + 1,50€ delivery = 18,00€, and the order number is one past the orders the
		// server already had.
		assertEquals("Bestellung erfolgreich!\nIhre Bestellung Nr. " + (orders + 1) + " über 18,00€ ist eingegangen.",
				App.send(main));
		// A successful order empties the cart and registers the customer once.
		assertEquals(0, cart.getChildCount());
		assertEquals(customers + 1, ShopServer.CUSTOMERS.size());
		Map<String, String> order = ShopServer.ORDERS.get(orders);
		// Delivery reaches the server as a third item, Anfahrtskosten, with the city in its note.
		// Prices are sent in cents, 900 for 9,00€.
		assertEquals("3", order.get("itemcount"));
		assertEquals("81", order.get("item0_dish_no"));
		assertEquals("Pizza Spezial", order.get("item0_dish"));
		assertEquals("Hinweis:  mit Zwiebeln", order.get("item0_note"));
		assertEquals("900", order.get("item0_price"));
		assertEquals("Hinweis:  ohne Zwiebeln", order.get("item1_note"));
		assertEquals("750", order.get("item1_price"));
		assertEquals("Anfahrtskosten", order.get("item2_dish"));
		assertEquals("nach Heidenoldendorf", order.get("item2_note"));
		assertEquals("150", order.get("item2_price"));
		assertEquals("Muster", order.get("name"));
		assertEquals("0", order.get("pickup"));

		// a pickup has no minimum and no delivery costs; the kept customer id is used again
		((RadioButton) main.getSend().getView().findViewById(R.id.radioButtonPickup)).performClick();
		App.tap(App.openDish(main, "Vorspeisen", 2), "Hinzufügen");
		assertEquals("Bestellung erfolgreich!\nIhre Bestellung Nr. " + (orders + 2) + " über 2,50€ ist eingegangen.",
				App.send(main));
		assertEquals(customers + 1, ShopServer.CUSTOMERS.size());
		// No new customer is registered: the second order carries the id that the first one
		// stored.
		assertEquals(order.get("customer_id"), ShopServer.ORDERS.get(orders + 1).get("customer_id"));
		// With pickup there is no delivery item.
		assertEquals("1", ShopServer.ORDERS.get(orders + 1).get("itemcount"));
		assertEquals("1", ShopServer.ORDERS.get(orders + 1).get("pickup"));
	}

	@Test
	public void refusedOrdersShowTheErrorAndSendNothing() throws Exception {
		MainActivity main = App.start();
		int customers = ShopServer.CUSTOMERS.size();
		int orders = ShopServer.ORDERS.size();
		App.fill(main, "Muster", "Erika", "Hauptstraße 1", "05231 12345");

		App.tap(App.openDish(main, "Pizza", 81), "Hinzufügen");
		// 9,00€ is under the 12,00€ minimum for delivery, and the refusal registers no customer.
		assertEquals("Fehler\nDer Mindestbestellwert für Lieferungen beträgt 12,00€.", App.send(main));
		assertEquals(customers, ShopServer.CUSTOMERS.size());

		// With dish 1 added the minimum is met, so now the empty last name causes the error.
		App.tap(App.openDish(main, "Vorspeisen", 1), "Hinzufügen");
		App.fill(main, "", "Erika", "Hauptstraße 1", "05231 12345");
		assertEquals("Fehler\nName unvollständig", App.send(main));

		// An id that the server does not know, written into the activity's preferences, makes the
		// server refuse the order.
		main.getPreferences(Context.MODE_PRIVATE).edit().putString("customer_id", "unbekannt").commit();
		App.fill(main, "Muster", "Erika", "Hauptstraße 1", "05231 12345");
		assertEquals("Fehler\nUnbekannter Kunde: Bitte die App neu installieren.", App.send(main));

		// None of the three attempts stored an order.
		assertEquals(orders, ShopServer.ORDERS.size());
	}
}
