/*
 * Builds the menu screen from a semicolon-separated file in the app's private storage. parseDishes
 * reads each line into a Dish grouped by category and dish number, reloadMenu draws one clickable
 * label per category, and showMenu fills the dish list for the chosen category. setArguments has
 * to supply the MainActivity, which opens the file, and the OrderFragment, which receives chosen
 * dishes, before the view is created, because onCreateView calls reloadMenu at once. Tapping a
 * dish opens a DishEditDialog, and the Dish it reports is handed to OrderFragment.addToCart. Click
 * listeners capture the parsed map, so a reload replaces both the labels and the data they point
 * to.
 */
package de.brisabex.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Scanner;

public class MenuFragment extends Fragment {

	/**
	 * Both references are read later, main by parseDishes and orderFragment by the dish dialog's
	 * listener, so they must be set before onCreateView runs.
	 */
	private OrderFragment orderFragment;
	private MainActivity main;

	public void setArguments(OrderFragment pOrderFragment,
			MainActivity pMainActivity) {
		orderFragment = pOrderFragment;
		main = pMainActivity;
	}

	/**
	 * The category label currently drawn with the selected background; each category click moves
	 * the highlight from it to the clicked label.
	 */
	private TextView selectedTextView;
	private View rootView;

	/**
	 * Keeps the inflated view in rootView because reloadMenu and showMenu find their containers
	 * through it, and getView() returns nothing until this method has returned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_menu, container, false);

		reloadMenu();

		return rootView;
	}

	public void reloadMenu() {

		final HashMap<String, HashMap<Integer, Dish>> dishes = parseDishes();

		// An empty map, from a missing file or one with no lines, leaves the labels and dish list
		// from any earlier load untouched.
		if (dishes.isEmpty()) {
			return;
		}

		final LinearLayout categoryLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutCategories);

		// Clears labels from a previous load so that repeated calls do not duplicate categories.
		categoryLayout.removeAllViews();

		ArrayList<String> categories = new ArrayList<String>(dishes.keySet());
		// Categories are ordered by their smallest dish number.
		Collections.sort(categories, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// For example, a category holding dishes 12 and 15 sorts before one holding 30 and
				// 31, because 12 - 30 is negative.
				return Collections.min(dishes.get(lhs).keySet())
						- Collections.min(dishes.get(rhs).keySet());
			}
		});
		for (final String category : categories) {

			final TextView categoryTextView = new TextView(
					rootView.getContext());
			// The id is the category's hash code, so the default category can be found again below
			// with findViewById.
			categoryTextView.setId(category.hashCode());
			categoryTextView.setText(category);
			categoryTextView.setTypeface(null, Typeface.BOLD);
			categoryLayout.addView(categoryTextView);
			categoryTextView.setOnClickListener(new View.OnClickListener() {
				// Resets the previous label's background, moves the highlight to this label, then
				// redraws the dish list from the map captured when the menu was loaded.
				public void onClick(View v) {
					selectedTextView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bordered_category));
					selectedTextView = categoryTextView;
					selectedTextView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bordered_category_selected));
					showMenu(category, dishes);
				}
			});

			categoryTextView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bordered_category));
			categoryTextView.setMinimumHeight(60);
			categoryTextView.setGravity(Gravity.CENTER);
		}

		// Preselects the category named Pizza by the same hash-code id, searching only the
		// category container's children.
		selectedTextView = (TextView) categoryLayout.findViewById("Pizza"
				.hashCode());
		selectedTextView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bordered_category_selected));

		showMenu("Pizza", dishes);

	}

	/**
	 * Rebuilds the dish list for one category in ascending dish-number order, with name, first
	 * price and optional info for each dish.
	 */
	public void showMenu(final String category,
			final HashMap<String, HashMap<Integer, Dish>> dishes) {

		LinearLayout dishesLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutDishes);

		dishesLayout.removeAllViews();

		ArrayList<Integer> keys = new ArrayList<Integer>(dishes.get(category)
				.keySet());
		Collections.sort(keys);

		for (final int dishno : keys) {

			// The child count is 0 only before the first dish, so separators go between dishes and
			// never above the first; weights 0.15, 0.7 and 0.15 centre a 2-pixel black line across
			// 70% of the width.
			if (dishesLayout.getChildCount() != 0) {
				LinearLayout stroke = new LinearLayout(rootView.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 2);
				stroke.setLayoutParams(params);

				View spacer = new View(rootView.getContext());
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						0, FrameLayout.LayoutParams.FILL_PARENT, 0.15F);
				spacer.setLayoutParams(params1);
				stroke.addView(spacer);

				View ruler = new View(rootView.getContext());
				ruler.setBackgroundColor(Color.BLACK);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						0, 2, 0.7F);
				ruler.setLayoutParams(params2);
				stroke.addView(ruler);

				View spacer1 = new View(rootView.getContext());
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						0, FrameLayout.LayoutParams.FILL_PARENT, 0.15F);
				spacer1.setLayoutParams(params3);
				stroke.addView(spacer1);

				dishesLayout.addView(stroke);
			}

			LinearLayout linearLayout = new LinearLayout(rootView.getContext());
			OnClickListener listener = new OnClickListener() {

				public void onClick(View arg0) {
					// Opens the dialog on the parsed Dish with the addDish label, and forwards
					// whatever Dish the dialog reports to the cart.
					DishEditDialog dialog = new DishEditDialog(getView(),
							dishes.get(category).get(dishno),
							getString(R.string.addDish), new DishEditListener() {

								public void dishEdited(Dish pDish) {
									orderFragment.addToCart(pDish);
								}
							});
					dialog.show();
				}
			};

			linearLayout.setOnClickListener(listener);

			linearLayout
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.dish));
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout subLayout = new LinearLayout(rootView.getContext());
			subLayout.setOrientation(LinearLayout.HORIZONTAL);

			TextView dishNo = new TextView(rootView.getContext());
			dishNo.setText(dishes.get(category).get(dishno).getDishno() + ". ");
			dishNo.setTypeface(null, Typeface.BOLD);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(0, 0, 0, 0);
			dishNo.setLayoutParams(linearParams);
			dishNo.setPadding(0, 0, 0, 0);
			subLayout.addView(dishNo);

			TextView dish = new TextView(rootView.getContext());
			dish.setId("dish".hashCode());
			dish.setSingleLine(false);
			dish.setText(dishes.get(category).get(dishno).getDishname());
			dish.setTypeface(null, Typeface.BOLD);
			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1F);
			linearParams1.setMargins(0, 0, 0, 0);
			dish.setLayoutParams(linearParams1);
			dish.setPadding(0, 0, 0, 0);
			subLayout.addView(dish);

			TextView price = new TextView(rootView.getContext());
			String p = dishes.get(category).get(dishno).getPrice();
			// only the first of two prices is shown in the menu
			if (p.contains("/")) {
				// parseDishes joins two prices as first + " / " + second, so cutting at " /" turns
				// "A / B" into "A".
				p = p.substring(0, p.indexOf(" /"));
			}
			price.setText(p);
			price.setSingleLine(false);
			price.setGravity(Gravity.RIGHT);
			price.setTypeface(null, Typeface.BOLD);
			LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
					80, LayoutParams.WRAP_CONTENT);
			linearParams2.setMargins(0, 0, 0, 0);
			price.setLayoutParams(linearParams2);
			price.setPadding(0, 0, 0, 0);
			subLayout.addView(price);

			linearLayout.addView(subLayout);
			subLayout.setPadding(0, 0, 0, 0);

			// The info row is added only when the dish's info column is non-empty.
			if (!"".equals(dishes.get(category).get(dishno).getInfo())) {

				TextView info = new TextView(rootView.getContext());
				info.setSingleLine(false);
				info.setText(dishes.get(category).get(dishno).getInfo());
				LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				linearParams3.setMargins(0, 0, 0, 0);
				info.setLayoutParams(linearParams3);
				info.setPadding(0, 0, 0, 0);
				linearLayout.addView(info);
			}

			linearLayout.setPadding(2, 0, 0, 0);
			linearLayout.setMinimumHeight(60);

			dishesLayout.addView(linearLayout);
		}
	}

	/**
	 * Splits each line on ';' with limit -1 so that trailing empty columns are kept as empty
	 * strings. The result maps category to a map from dish number to Dish; a missing file yields
	 * an empty map after the stack trace is printed. A later line with the same category and
	 * number replaces the earlier one.
	 */
	public HashMap<String, HashMap<Integer, Dish>> parseDishes() {

		// column indices in menu.csv
		final int category = 0;
		final int dishno = 1;
		final int dishname = 2;
		final int price = 3;
		final int price2 = 4;
		final int info = 5;

		final int onions = 6;
		final int riceFries = 7;
		final int zaziki = 8;
		final int friesSlaw = 9;
		final int tomatoes = 10;
		final int additives = 11;

		final int dailyOffer = 12;
		final int dailyPrice = 13;

		HashMap<String, HashMap<Integer, Dish>> dishes = new HashMap<String, HashMap<Integer, Dish>>();
		try {
			Scanner scanner = new Scanner(main.openFileInput("menu.csv"));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				String[] cols = line.split(";", -1);

				// Running the price through parsePrice and priceToString stores it in the app's
				// display format.
				String price1 = MainActivity.priceToString(MainActivity
						.parsePrice(cols[price]));

				// the daily offer column holds the weekday, counted from Monday = 0
				Calendar calendar = Calendar.getInstance();
				// DAY_OF_WEEK runs from Sunday = 1, so this gives Monday = 0 through Saturday = 5 and
				// Sunday = 6.
				String day = "" + ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7);
				// On the weekday named in the daily offer column, the daily price replaces the
				// regular first price; the second price is not affected.
				if (day.equals(cols[dailyOffer])) {
					price1 = MainActivity.priceToString(MainActivity
							.parsePrice(cols[dailyPrice]));
				}

				// A second price, when present, is appended after " / ", which showMenu cuts off
				// again for display.
				if (!"".equals(cols[price2])) {
					price1 += " / "
							+ MainActivity.priceToString(MainActivity.parsePrice(cols[price2]));
				}

                ArrayList<Integer> zusatzstoffeListe = new ArrayList<Integer>();
                // Additives are comma-separated integers; an empty cell splits into a single empty
                // element, which this check turns into an empty list.
                String[] zusatzstoffeArray = cols[additives].split(",", -1);
                if (!zusatzstoffeArray[0].equals("")) {
                    for (int i = 0; i < zusatzstoffeArray.length; i++) {
                        zusatzstoffeListe.add(new Integer(zusatzstoffeArray[i]));
                    }
                }

				// Columns 6 to 10 are flags that count as set only when the cell is exactly "x".
				Dish dish = new Dish(cols[category],
						Integer.parseInt(cols[dishno]), cols[dishname], price1,
						cols[info], "x".equals(cols[onions]),
						"x".equals(cols[riceFries]), "x".equals(cols[zaziki]),
						"x".equals(cols[friesSlaw]),
						"x".equals(cols[tomatoes]), zusatzstoffeListe);

				// Creates the per-category map the first time a category appears.
				if (!dishes.containsKey(cols[category])) {
					dishes.put(cols[category], new HashMap<Integer, Dish>());
				}
				dishes.get(cols[category]).put(dish.getDishno(), dish);

			}
			scanner.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return dishes;
	}

}
