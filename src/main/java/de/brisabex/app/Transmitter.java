/*
 * Builds and sends an order from the current screen state and returns a message for the user. If
 * the delivery option is selected, it first checks the displayed total against a minimum. It then
 * reads the customer id cached in the activity's private preferences. If there is none, it
 * registers with the server and stores the returned id. It then validates the address fields and
 * posts them as form data, with one indexed group of fields per dish row and an optional
 * delivery-cost row. The server's reply text is the result.
 */
package de.brisabex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Transmitter {
	/**
	 * Returns a text in every case: a validation message, a registration error, the server reply,
	 * or a connection message. HTTP failures are turned into strings and never thrown.
	 */
	static public String sendOrder(MainActivity ctx) {

		if (((RadioButton)ctx.findViewById(R.id.radioButtonDelivery)).isChecked()) {
			String amount = ((TextView)ctx.findViewById(R.id.textViewTotalAmount)).getText().toString();
			// Drops the last character of the total text and splits it at the comma. For example,
			// "13,50€" becomes "13,50", which is read as 13.50.
			amount = amount.substring(0, amount.length()-1);
			String[] amount_parts = amount.split(",");
			// The minimum of 12.0 is only checked when delivery is selected, so a pickup order
			// skips it.
			if (Double.parseDouble(amount_parts[0]+"."+amount_parts[1]) < 12.0) {
				return ctx.getResources().getString(R.string.totalAmountMinimumError);
			}
		}
		
		// Returned only when a ClientProtocolException is caught, because that catch block has no
		// return of its own.
		String result = "Bestellung konnte nicht übermittelt werden!";
		try {
			HttpClient httpClient = new DefaultHttpClient();

			// Registration happens only while no id is stored, so later orders reuse the cached
			// id.
			String customer_id = ctx.getPreferences(Context.MODE_PRIVATE).getString("customer_id", null);
			if (customer_id == null) {
				HttpUriRequest request = new HttpGet("https://www.shop.example/order/register.php");
				HttpResponse response = httpClient.execute(request);
				
				String resultStr = "";
				
				Scanner resultInput = new Scanner(response.getEntity().getContent());
				while (resultInput.hasNextLine()) {
					resultStr += resultInput.nextLine()+"\n";
				}
				resultInput.close();
				
				// The registration reply must begin with the registerResponse resource text.
				// Whatever follows it, trimmed, is taken as the customer id.
				if (!resultStr.startsWith(ctx.getString(R.string.registerResponse))) {
					return "Fehler beim Registrieren: "+resultStr;
				}
				
				customer_id = resultStr.replaceFirst(ctx.getString(R.string.registerResponse), "").trim();

				SharedPreferences.Editor editor = ctx.getPreferences(Context.MODE_PRIVATE).edit();
				editor.putString("customer_id", customer_id);
				// commit writes the preference before the order is posted, so the id persists even
				// if the order request fails.
				editor.commit();				
			}
			
			HttpPost httpPost = new HttpPost("https://www.shop.example/order/order.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("customer_id", customer_id));
			String str = ((EditText)ctx.findViewById(R.id.editTextLastname)).getText().toString();
			// Returning here discards the partly built list. The order of validation decides which
			// missing field is reported first.
			if ("".equals(str)) {
				return "Name unvollständig";
			}
			nameValuePairs.add(new BasicNameValuePair("name", str));

			str = ((EditText)ctx.findViewById(R.id.editTextFirstname)).getText().toString();
			nameValuePairs.add(new BasicNameValuePair("firstname", str));
			if ("".equals(str)) {
				return "Vorname unvollständig";
			}

			str = ((EditText)ctx.findViewById(R.id.editTextStreet)).getText().toString();
			nameValuePairs.add(new BasicNameValuePair("street", str));
			if ("".equals(str)) {
				return "Addresse unvollständig";
			}

			str = ((Spinner)ctx.findViewById(R.id.spinnerCity)).getSelectedItem().toString();
			nameValuePairs.add(new BasicNameValuePair("city", str));

			str = ((EditText)ctx.findViewById(R.id.editTextPhone)).getText().toString();
			nameValuePairs.add(new BasicNameValuePair("phone", str));
			if ("".equals(str)) {
				return "Telefonnummer unvollständig";
			}

			str = ((EditText)ctx.findViewById(R.id.editTextNote)).getText().toString();
			nameValuePairs.add(new BasicNameValuePair("note", str));

			nameValuePairs.add(new BasicNameValuePair("pickup", ((RadioButton)ctx.findViewById(R.id.radioButtonPickup)).isChecked() ? "1" : "0"));

			// pos counts only DishLayout children, so any other views in the layout do not create
			// gaps in the item0, item1, … indices.
			int pos = 0;
			LinearLayout layout = (LinearLayout)ctx.getOrder().getView().findViewById(R.id.orderLinearLayout);
			for (int i = 0 ; i < layout.getChildCount() ; i++) {
				View v = layout.getChildAt(i);
				if (v instanceof OrderFragment.DishLayout) {
					Dish dish = ((OrderFragment.DishLayout)v).getDish();
					
					nameValuePairs.add(new BasicNameValuePair("item"+pos+"_dish_no", ""+dish.getDishno()));
					nameValuePairs.add(new BasicNameValuePair("item"+pos+"_dish", dish.getDishname()));

					str = "";
					if (!"".equals(dish.getNote())) {
						str += "Hinweis: "+dish.getNote();
					}
					if (!dish.getIngredients().isEmpty()) {
						if (!"".equals(str)) {
							// When a dish has both a note and extras, they are joined with an HTML
							// line break.
							str += "<br />";
						}
						str += "Extras: ";
						for (String ingredient : dish.getIngredients()) {
							str += ingredient + ", ";
						}
						// Removes the trailing ", " left by the loop. For example, ingredients A
						// and B give "Extras: A, B".
						str = str.substring(0, str.length()-2);
					}
					nameValuePairs.add(new BasicNameValuePair("item"+pos+"_note", str));
					
					nameValuePairs.add(new BasicNameValuePair("item"+pos+"_price", ""+MainActivity.parsePrice(dish.getPrice())));

					pos++;
				}
			}
			
			// Delivery costs are sent as an extra item with dish number 0, and only when their row
			// is visible in the order view.
			if (ctx.getOrder().getView().findViewById(R.id.relativeLayoutDeliveryCosts).getVisibility() == View.VISIBLE) {
				nameValuePairs.add(new BasicNameValuePair("item"+pos+"_dish_no", "0"));
				nameValuePairs.add(new BasicNameValuePair("item"+pos+"_dish", "Anfahrtskosten"));
				nameValuePairs.add(new BasicNameValuePair("item"+pos+"_note", "nach "+((Spinner)ctx.findViewById(R.id.spinnerCity)).getSelectedItem().toString()));
				nameValuePairs.add(new BasicNameValuePair("item"+pos+"_price", ""+MainActivity.parsePrice(((TextView)ctx.getOrder().getView().findViewById(R.id.textViewDeliveryCosts)).getText().toString())));
				pos++;
			}

			// itemcount equals the number of item groups added, so the fields run from item0 up to
			// item(itemcount-1).
			nameValuePairs.add(new BasicNameValuePair("itemcount", ""+pos));
			nameValuePairs.add(new BasicNameValuePair("version", "1.12"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			String resultStr = "";
			
			Scanner resultInput = new Scanner(response.getEntity().getContent());
			while (resultInput.hasNextLine()) {
				resultStr += resultInput.nextLine()+"\n";
			}
			resultInput.close();
			
			// The server reply is read line by line and returned trimmed, as the message shown to
			// the user.
			return resultStr.trim();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			// Covers both the registration request and the order request.
			return "Verbindung zum Internet fehlgeschlagen!";
		}
		
		return result;
	}
}
