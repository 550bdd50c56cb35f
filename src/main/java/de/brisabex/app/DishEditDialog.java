/*
 * Builds, entirely in code, a dialog that lets the user change a single Dish: its size, side
 * options, sauce, pizza toppings and listed additives. The constructor stacks the option views in
 * a scrolling RelativeLayout, placing each one below the previous view through the running ID in
 * relativeLayoutID. Radio button IDs are recomputed from fixed strings with genID, so later code
 * can check or compare them without keeping references. When OK is pressed, the handler reads the
 * choices, recalculates the price, builds a new Dish with a rebuilt note and ingredient list,
 * passes it to the DishEditListener, and closes the dialog. The sauce flag is shared by the
 * constructor, the side-dish listeners and the OK handler.
 */
package de.brisabex.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A custom dialog for editing the options of a Dish.
 */
public class DishEditDialog extends Dialog {

	/** The listener who listens if the Dish is edit. */
	private DishEditListener listener;

	/** Whether the sauce selection is shown and charged. */
	boolean sauce;

	/** Generates a non-negative view ID from the hash code of the given object. */
	public static int genID(Object object) {
		// Equal objects give equal hash codes, so a fixed string always produces the same ID;
		// check and compare calls below depend on this to find their buttons again. For a view,
		// its own hash code gives it a distinct ID that a BELOW rule can refer to.
		return Math.abs(object.hashCode());
	}

	/**
	 * Creates a {@code Dialog} with possible options for a Dish and passes the
	 * changed Dish to the implementation of a {@link DishEditListener}.
	 * 
	 * @param v
	 *            The View from which this dialog is opened.
	 * @param dish
	 *            The Dish to edit.
	 * @param buttonText
	 *            Text of the "OK" Button.
	 * @param listener
	 *            {@code DishEditListener} as described above.
	 */
	public DishEditDialog(View v, Dish dish, String buttonText,
			DishEditListener listener) {
		// All views below are created from the context of the view that opened the dialog, and its
		// resources supply colors, strings and drawables.
		super(v.getContext());

		this.listener = listener;

		// Android needs this feature request before setContentView, which is called at the end of
		// the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The root is a vertical layout: the scrolling options area sits on top and the Cancel and
		// OK row sits below it.
		LinearLayout layout = new LinearLayout(v.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(v.getResources().getColor(R.color.lighterBlue));
		LinearLayout.LayoutParams lpMATCH_PARENT = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lpMATCH_PARENT);

		// Each option view in this RelativeLayout is placed BELOW the view whose ID is in
		// relativeLayoutID. That variable is then set to the new view's ID, so the order of the
		// blocks below is their order on screen.
		RelativeLayout scrollableLayout = new RelativeLayout(v.getContext());// essentialLayout
		RelativeLayout.LayoutParams lpScrollLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollableLayout.setLayoutParams(lpScrollLayout);
		// DISHNAME
		TextView dishname = new TextView(v.getContext());
		dishname.setId("dishname".hashCode());
		dishname.setText(dish.getDishno() + ". " + dish.getDishname());
		dishname.setTypeface(null, Typeface.BOLD);
		dishname.setTextSize(24);
		dishname.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lpDish = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dishname.setLayoutParams(lpDish);
		scrollableLayout.addView(dishname);
		// The dish title anchors the chain, so every later view is placed below it or below a view
		// that follows it.
		int relativeLayoutID = dishname.getId();

		// SAUCE AND ADDITIVES, declared early for the OnCheckedChangeListeners
		final RadioGroup sauceGroup = new RadioGroup(v.getContext());
		final TextView additives = new TextView(v.getContext());

		// ZAZIKI GLOBAL
		RadioGroup zaziki = null;
		// ONION GLOBAL
		RadioGroup onion = null;
		// TOMATO GLOBAL
		RadioGroup tomato = null;
		// FRIESSLAW GLOBAL
		RadioGroup friesSlaw = null;
		// RICEFRIES GLOBAL
		RadioGroup riceFries = null;

		// PRICE
		
		RadioGroup priceLayout = null;
		RadioButton priceKlein;
		// A price such as "7,50/5,50" means two sizes. The part before the slash is the large
		// price and the part after it is the small price; any further parts are ignored. A price
		// without a slash shows no size choice, and prc stays null in the OK handler.
		if (dish.getPrice().contains("/")) {
			String[] prices = dish.getPrice().split("/");
			priceLayout = new RadioGroup(v.getContext());
			priceLayout.setOrientation(RadioGroup.HORIZONTAL);
			// PRICE GROß
			RadioButton priceGroß = new RadioButton(v.getContext());
			priceGroß.setText("groß" + " (" + prices[0].trim() + ")");
			priceGroß.setId(genID("groß"));
			priceLayout.addView(priceGroß);
			// PRICE KLEIN
			priceKlein = new RadioButton(v.getContext());
			priceKlein.setText("klein" + " (" + prices[1].trim() + ")");
			priceKlein.setId(genID("klein"));
			priceLayout.addView(priceKlein);
			// The large size is chosen by default, and the OK handler reads this same group to
			// pick the price index.
			priceLayout.check(priceGroß.getId());

			RelativeLayout.LayoutParams lpPrice = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpPrice.addRule(RelativeLayout.BELOW, relativeLayoutID);

			priceLayout.setLayoutParams(lpPrice);
			// The ID is set before relativeLayoutID is updated, so the next block can attach below
			// this group.
			priceLayout.setId(genID(priceLayout));

			relativeLayoutID = priceLayout.getId();
			scrollableLayout.addView(priceLayout);
		}
		// ZAZIKI
		
		if (dish.isZaziki()) {
			zaziki = new RadioGroup(v.getContext());
			zaziki.setOrientation(RadioGroup.HORIZONTAL);
			// WITH ZAZIKI
			RadioButton withZaziki = new RadioButton(v.getContext());
			withZaziki.setText("mit Zaziki");
			withZaziki.setId(genID("withZaziki"));
			zaziki.addView(withZaziki);
			// WITHOUT ZAZIKI
			RadioButton withoutZaziki = new RadioButton(v.getContext());
			withoutZaziki.setText("ohne Zaziki");
			withoutZaziki.setId(genID("withoutZaziki"));
			zaziki.addView(withoutZaziki);
			// DEFAULT
			if (dish.getNote().contains("ohne Zaziki")) {
				zaziki.check(genID("withoutZaziki"));
			} else {
				zaziki.check(genID("withZaziki"));
			}

			RelativeLayout.LayoutParams lpZaziki = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpZaziki.addRule(RelativeLayout.BELOW, relativeLayoutID);
			zaziki.setLayoutParams(lpZaziki);
			zaziki.setId(genID(zaziki));

			relativeLayoutID = zaziki.getId();

			scrollableLayout.addView(zaziki);

		}
		// ONION
		if (dish.isOnion()) {
			onion = new RadioGroup(v.getContext());
			onion.setOrientation(RadioGroup.HORIZONTAL);
			// WITH ONION
			RadioButton withOnions = new RadioButton(v.getContext());
			withOnions.setText("mit Zwiebeln");
			withOnions.setId(genID("withOnions"));
			onion.addView(withOnions);
			// WITHOUT ONION
			RadioButton withoutOnions = new RadioButton(v.getContext());
			withoutOnions.setText("ohne Zwiebeln");
			withoutOnions.setId(genID("withoutOnions"));
			onion.addView(withoutOnions);
			// DEFAULT
			if (dish.getNote().contains("ohne Zwiebeln")) {
				onion.check(genID("withoutOnions"));
			} else {
				onion.check(genID("withOnions"));
			}

			// Ausnahme für Pizza ohne Zwiebel:
			if ("Pizza".equals(dish.getCategory()) && dish.getDishno() != 69 &&
					dish.getDishno() != 75 && dish.getDishno() != 76 && dish.getDishno() != 77 &&
							dish.getDishno() != 79 && dish.getDishno() != 81) {
				// For pizzas outside the listed dish numbers, this overrides the earlier default:
				// onions are off unless the note explicitly contains "mit Zwiebeln".
				if (dish.getNote().contains("mit Zwiebeln")) {
					onion.check(genID("withOnions"));
				} else {
					onion.check(genID("withoutOnions"));
				}
			}

			RelativeLayout.LayoutParams lpOnion = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpOnion.addRule(RelativeLayout.BELOW, relativeLayoutID);
			onion.setLayoutParams(lpOnion);
			onion.setId(genID(onion));

			relativeLayoutID = onion.getId();

			scrollableLayout.addView(onion);
		}

		// TOMATO
		if (dish.isTomatoes()) {
			tomato = new RadioGroup(v.getContext());
			tomato.setOrientation(RadioGroup.HORIZONTAL);
			// WITH TOMATO
			RadioButton withTomatoes = new RadioButton(v.getContext());
			withTomatoes.setText("mit Tomaten");
			withTomatoes.setId(genID("withTomatoes"));
			tomato.addView(withTomatoes);
			// WITHOUT TOMATO
			RadioButton withoutTomatoes = new RadioButton(v.getContext());
			withoutTomatoes.setText("ohne Tomaten");
			withoutTomatoes.setId(genID("withoutTomatoes"));
			tomato.addView(withoutTomatoes);
			// DEFAULT
			if (dish.getNote().contains("ohne Tomaten")) {
				tomato.check(genID("withoutTomatoes"));
			} else {
				tomato.check(genID("withTomatoes"));
			}

			RelativeLayout.LayoutParams lpTomato = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpTomato.addRule(RelativeLayout.BELOW, relativeLayoutID);
			tomato.setLayoutParams(lpTomato);
			tomato.setId(genID(tomato));

			relativeLayoutID = tomato.getId();

			scrollableLayout.addView(tomato);
		}

		// FRIESSLAW
		if (dish.isFriesSlaw()) {
			// DECLARE FRIESSLAW
			friesSlaw = new RadioGroup(v.getContext());
			friesSlaw.setOrientation(RadioGroup.HORIZONTAL);
			// FRIES
			RadioButton fries = new RadioButton(v.getContext());
			fries.setText("Pommes");
			fries.setId(genID("fries"));
			friesSlaw.addView(fries);
			// SLAW
			RadioButton slaw = new RadioButton(v.getContext());
			slaw.setText("Krautsalat");
			slaw.setId(genID("slaw"));
			friesSlaw.addView(slaw);
			// DEFAULT
			if (dish.getNote().contains("Krautsalat")) {
				friesSlaw.check(genID("slaw"));
			} else {
				friesSlaw.check(genID("fries"));
			}

			// The listener needs a final reference to this group's ID, because friesSlaw itself is
			// not final.
			final RadioGroup choiceGroup = friesSlaw;
			friesSlaw
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// The listener is attached after the default check, so the initial
							// selection does not trigger it. Choosing slaw hides the sauce list
							// and moves the additives text up to sit right below this group.
							if (genID("slaw") == checkedId) {
								sauce = false;
								RelativeLayout.LayoutParams Layoutparam = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								int rlid = choiceGroup.getId();
								Layoutparam.addRule(RelativeLayout.BELOW, rlid);
								Layoutparam.setMargins(20, 100, 0, 0);
								additives.setLayoutParams(Layoutparam);

								// The sauce is reset to none before the group is removed, so a
								// hidden sauce cannot stay selected. The OK handler also skips
								// sauce pricing while the flag is false.
								sauceGroup.check(genID("noSauce"));
								scrollableLayout.removeView(sauceGroup);
							} else {
								sauce = true;
								RelativeLayout.LayoutParams Layoutparam = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								int rlid = choiceGroup.getId();
								Layoutparam.addRule(RelativeLayout.BELOW, rlid);
								sauceGroup.setLayoutParams(Layoutparam);
								// Choosing fries puts the sauce list back below this group and
								// moves the additives text below the sauce list. The group is
								// added only here, after the slaw branch or the initial setup has
								// left it out of the layout.
								scrollableLayout.addView(sauceGroup);

								RelativeLayout.LayoutParams Layoutparam2 = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								rlid = sauceGroup.getId();
								Layoutparam2.addRule(RelativeLayout.BELOW, rlid);
								Layoutparam2.setMargins(20, 100, 0, 0);
								additives.setLayoutParams(Layoutparam2);
							}
						}
					});

			RelativeLayout.LayoutParams lpFriesSlaw = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpFriesSlaw.addRule(RelativeLayout.BELOW, relativeLayoutID);
			friesSlaw.setLayoutParams(lpFriesSlaw);
			friesSlaw.setId(genID(friesSlaw));

			relativeLayoutID = friesSlaw.getId();

			// On entry, relativeLayoutID points at this group, so the sauce list or toppings
			// attach below it.
			scrollableLayout.addView(friesSlaw);

		}
		// RICEFRIES
		if (dish.isRiceFries()) {
			// DECLARE RICEFRIES
			riceFries = new RadioGroup(v.getContext());
			riceFries.setOrientation(RadioGroup.HORIZONTAL);
			// RICE
			RadioButton rice = new RadioButton(v.getContext());
			rice.setText("Reis");
			rice.setId(genID("rice"));
			riceFries.addView(rice);
			// FRIES
			RadioButton fries = new RadioButton(v.getContext());
			fries.setText("Pommes");
			fries.setId(genID("fries"));
			riceFries.addView(fries);
			// DEFAULT
			if (dish.getNote().contains("Reis")) {
				riceFries.check(genID("rice"));
			} else {
				riceFries.check(genID("fries"));
			}
			// This block mirrors the fries/slaw block. Rice takes the role of slaw and hides the
			// sauce list, while fries show it again.
			final RadioGroup choiceGroup = riceFries;
			riceFries
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Both side groups use the same "fries" ID string, so the comparison
							// below and the OK handler identify fries the same way in either
							// group.
							if (genID("rice") == checkedId) {
								sauce = false;
								RelativeLayout.LayoutParams Layoutparam = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								int rlid = choiceGroup.getId();
								Layoutparam.addRule(RelativeLayout.BELOW, rlid);
								Layoutparam.setMargins(20, 100, 0, 0);
								additives.setLayoutParams(Layoutparam);

								sauceGroup.check(genID("noSauce"));
								scrollableLayout.removeView(sauceGroup);
							} else {
								sauce = true;
								RelativeLayout.LayoutParams Layoutparam = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								int rlid = choiceGroup.getId();
								Layoutparam.addRule(RelativeLayout.BELOW, rlid);
								sauceGroup.setLayoutParams(Layoutparam);
								scrollableLayout.addView(sauceGroup);

								RelativeLayout.LayoutParams Layoutparam2 = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								rlid = sauceGroup.getId();
								Layoutparam2.addRule(RelativeLayout.BELOW, rlid);
								Layoutparam2.setMargins(20, 100, 0, 0);
								additives.setLayoutParams(Layoutparam2);
							}
						}
					});

			RelativeLayout.LayoutParams lpRiceFries = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpRiceFries.addRule(RelativeLayout.BELOW, relativeLayoutID);
			riceFries.setLayoutParams(lpRiceFries);
			riceFries.setId(genID(riceFries));

			relativeLayoutID = riceFries.getId();

			scrollableLayout.addView(riceFries);
		}

		
		// SAUCE
		sauceGroup.setId(genID(sauceGroup));
		sauceGroup.setOrientation(RadioGroup.VERTICAL);
		// NO SAUCE
		RadioButton noSauce = new RadioButton(v.getContext());
		noSauce.setText("ohne Sauce");
		noSauce.setId(genID("noSauce"));
		sauceGroup.addView(noSauce);
		// KETCHUP
		RadioButton ketchup = new RadioButton(v.getContext());
		ketchup.setText("Ketchup (+0,30€)");
		ketchup.setId(genID("ketchup"));
		sauceGroup.addView(ketchup);
		// MAYONAISE
		RadioButton mayonaise = new RadioButton(v.getContext());
		mayonaise.setText("Mayonaise (+0,30€)");
		mayonaise.setId(genID("mayonaise"));
		sauceGroup.addView(mayonaise);
		// KETCHUP UND MAYONAISE
		RadioButton ketchupMayonaise = new RadioButton(v.getContext());
		ketchupMayonaise.setText("Ketchup und Mayonaise (+0,60€)");
		ketchupMayonaise.setId(genID("ketchupMayonaise"));
		sauceGroup.addView(ketchupMayonaise);
		// ZIGEUNERSAUCE
		RadioButton zigeunersauce = new RadioButton(v.getContext());
		zigeunersauce.setText("Zigeunersauce (+0,60€)");
		zigeunersauce.setId(genID("zigeunersauce"));
		sauceGroup.addView(zigeunersauce);
		// JÄGERSAUCE
		RadioButton jägersauce = new RadioButton(v.getContext());
		jägersauce.setText("Jägersauce (+0,60€)");
		jägersauce.setId(genID("jägersauce"));
		sauceGroup.addView(jägersauce);
		// METAXASAUCE
		RadioButton metaxasauce = new RadioButton(v.getContext());
		metaxasauce.setText("Metaxasauce (+1,00€)");
		metaxasauce.setId(genID("metaxasauce"));
		sauceGroup.addView(metaxasauce);

		// DEFAULT
		if (dish.getNote().contains("Zigeunersauce")) {
			sauceGroup.check(genID("zigeunersauce"));
		} else if (dish.getNote().contains("Ketchup und Mayonaise")) {
			sauceGroup.check(genID("ketchupMayonaise"));
		} else if (dish.getNote().contains("Ketchup")) {
			sauceGroup.check(genID("ketchup"));
		} else if (dish.getNote().contains("Jägersauce")) {
			sauceGroup.check(genID("jägersauce"));
		} else if (dish.getNote().contains("Metaxasauce")) {
			sauceGroup.check(genID("metaxasauce"));
		} else if (dish.getNote().contains("Mayonaise")) {
			sauceGroup.check(genID("mayonaise"));
		} else {
			sauceGroup.check(genID("noSauce"));
		}

		// The sauce list is shown only if fries are currently chosen in a fries/slaw or rice/fries
		// group, or if the dish number is 109. In every other case it stays out of the layout, and
		// sauce is false.
		if (!(friesSlaw != null && genID("fries") == friesSlaw
				.getCheckedRadioButtonId())
				&& !(riceFries != null && genID("fries") == riceFries
						.getCheckedRadioButtonId())
				&& !(dish.getDishno() == 109)) {
			// Sauce stays false here, so neither the sauce surcharge nor the sauce text is added
			// when OK is pressed.
			sauce = false;

		} else {
			// While the list is shown, its ID becomes the anchor, so pizza toppings or the
			// additives text appear below the sauces.
			sauce = true;
			RelativeLayout.LayoutParams lpSauce = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpSauce.addRule(RelativeLayout.BELOW, relativeLayoutID);
			sauceGroup.setLayoutParams(lpSauce);
			relativeLayoutID = sauceGroup.getId();
			scrollableLayout.addView(sauceGroup);
		}
		// -----------INGREDIENTS:------------//
		// INGREDIENTS
		final LinearLayout ingredients = new LinearLayout(v.getContext());
		// Only pizzas get an editable topping list. For every other category the ingredients
		// layout stays empty and off screen, so its child count is zero in the OK handler.
		if ("Pizza".equals(dish.getCategory())) {
			ingredients.setOrientation(LinearLayout.VERTICAL);
			ingredients.setId(genID(ingredients));
			RelativeLayout.LayoutParams lpIngredients = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpIngredients.addRule(RelativeLayout.BELOW, relativeLayoutID);
			ingredients.setLayoutParams(lpIngredients);
			scrollableLayout.addView(ingredients);
			relativeLayoutID = ingredients.getId();

			// ADD ADDITIONAL INGREDIENTS FROM DISH
			for (String i : dish.getIngredients()) {
				IngredientLayout ingrLayout;
				// Dish 80 draws its spinner entries from the family ingredient array, and every
				// other pizza uses the normal array. Each existing ingredient is preselected by
				// finding its position in the array that matches its spinner.
				if (dish.getDishno() == 80) {
					ingrLayout = new IngredientLayout(this.getContext(),
							ingredients, true);
					ingrLayout.getIngredientSpinner().setSelection(
							Arrays.asList(
									v.getResources().getStringArray(
											R.array.ingredientsfamily))
									.indexOf(i));
				} else {
					ingrLayout = new IngredientLayout(this.getContext(),
							ingredients, false);
					ingrLayout.getIngredientSpinner().setSelection(
							Arrays.asList(
									v.getResources().getStringArray(
											R.array.ingredients)).indexOf(i));
				}
				ingredients.addView(ingrLayout);

			}
			// ADD NEW INGREDIENT
			final Button newIngredient = new Button(v.getContext());
			newIngredient.setId(genID(newIngredient));
			// The button label uses the family wording for dishes 80, 81 and 1082. Only dish 80
			// also switches the spinner to the family list.
			if(dish.getDishno() == 80 || dish.getDishno() == 81 || dish.getDishno() == 1082)
				newIngredient.setText(v.getResources().getString(R.string.addIngredient_familypizza));
			else
				newIngredient.setText(v.getResources().getString(R.string.addIngredient));
			newIngredient.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// -------IngredientSpinner-------//
					IngredientLayout ingr;
					// A new row uses the same family rule as the initial rows, so the row's
					// spinner and the price logic for dish 80 match.
					if (dish.getDishno() == 80) {
						ingr = new IngredientLayout(getContext(), ingredients,
								true);
					} else {
						ingr = new IngredientLayout(getContext(), ingredients,
								false);
					}
					ingredients.addView(ingr);
					// The dropdown opens at once so the user can pick the new topping without a
					// second tap. Each added row raises the child count that drives the topping
					// surcharge.
					ingr.getIngredientSpinner().performClick();
				}
			});
			RelativeLayout.LayoutParams lpNewIngredient = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpNewIngredient.addRule(RelativeLayout.BELOW, relativeLayoutID);
			newIngredient.setLayoutParams(lpNewIngredient);
			scrollableLayout.addView(newIngredient);
			relativeLayoutID = newIngredient.getId();
		}

		// -----------ADDITIVES:------------//
		// ADDITIVES
		additives.setId(genID("additives"));
		// Each additive code from 1 to 9 appends its matching resource text. Any other code is
		// skipped, and an empty list leaves zs empty.
		String zs = "";
		for (int x : dish.getAdditives()) {
			switch (x) {
			case 1:
				zs = zs.concat(v.getResources().getString(R.string.phosphatStabilisator)); //phosphat, stabilisator
				break;
			case 2:
				zs = zs.concat(v.getResources().getString(R.string.konservierungsstoff)); //konservierungsstoff
				break;
			case 3:
				zs = zs.concat(v.getResources().getString(R.string.farbstoff)); //farbstoff
				break;
			case 4:
				zs = zs.concat(v.getResources().getString(R.string.geschmacksverstärker)); //geschmacksverstärker
				break;
			case 5:
				zs = zs.concat(v.getResources().getString(R.string.milcheiweiß)); //milcheiweiß
				break;
			case 6:
				zs = zs.concat(v.getResources().getString(R.string.antioxidationsmittel)); //antioxidationsmittel
				break;
			case 7:
				zs = zs.concat(v.getResources().getString(R.string.süßungsmittel)); //süßungsmittel
				break;
			case 8:
				zs = zs.concat(v.getResources().getString(R.string.nitritpökelsalz)); //nitritpökelsalz
				break;
			case 9:
				zs = zs.concat(v.getResources().getString(R.string.formfleischVorderschinken)); // formfleisch, vorderschinken
				break;
			default:
				break;
			}
		}

		// The lead-in text is added only when at least one known additive matched. Otherwise the
		// TextView shows nothing, but it still takes its place and margins.
		if (!"".equals(zs)) {
			zs = v.getResources().getString(R.string.diesesGerichtEnthält) + zs;
		}
		additives.setText(zs);
		additives.setTextSize(14);
		RelativeLayout.LayoutParams lpAdditives = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpAdditives.addRule(RelativeLayout.BELOW, relativeLayoutID);
		// The side-dish listeners use the same 20 and 100 margins when they move this text, so its
		// spacing stays the same after a side dish changes.
		lpAdditives.setMargins(20, 100, 0, 0);
		additives.setLayoutParams(lpAdditives);
		scrollableLayout.addView(additives);
		relativeLayoutID = additives.getId();

		// Only the options area scrolls. The button row is added to the root after it, so the
		// buttons stay visible.
		ScrollView scrolly = new ScrollView(v.getContext());

		scrolly.addView(scrollableLayout);

		// With weight 1 the scroll view takes the height the button row leaves free.
		LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		scrolly.setLayoutParams(lpScroll);

		layout.addView(scrolly);
		// -----------OK Button:------------//
		// BUTTON LAYOUT
		LinearLayout buttonLayout = new LinearLayout(v.getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Abbrechen:
		Button cancel = new Button(v.getContext());
		cancel.setText("Abbrechen");
		cancel.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.red_button));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling closes the dialog without calling the listener, so the original dish
				// stays unchanged.
				dismiss();
			}
		});

		LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		cancel.setLayoutParams(lpCancel);
		buttonLayout.addView(cancel);
		// OK Button
		Button ok = new Button(v.getContext());
		ok.setText(buttonText);
		ok.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.green_button));
		// Final copies let the OK handler read the groups. A null copy means the dish did not
		// offer that option.
		final RadioGroup prc = priceLayout;
		final RadioGroup zaz = zaziki;
		final RadioGroup oni = onion;
		final RadioGroup toma = tomato;
		final RadioGroup fSlaw = friesSlaw;
		final RadioGroup rFries = riceFries;

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Get Price
				String name = dish.getDishname();

				String price = dish.getPrice();
				String types;
				if (prc != null) {
					// Any selection other than small counts as large. For example, a dish named
					// "Gyros" with large chosen becomes "Gyros (groß)".
					types = (prc.getCheckedRadioButtonId() == genID("klein")) ? "klein" : "groß";
					name += " (" + types + ")";
					String[] prices = dish.getPrice().split("/");
					// Index 0 is the large price and index 1 is the small one, matching how the
					// size buttons were labelled from the same split.
					int index = prc.getCheckedRadioButtonId() == genID("groß") ? 0 : 1;
					price = prices[index].trim();
				}
				// The price is turned into an integer so surcharges can be added and removed. On
				// this scale, 30 matches a "+0,30€" sauce label.
				int priceI = MainActivity.parsePrice(price);
				// Ingredients price
				
				if("Pizza".equals(dish.getCategory())) {
					// Every topping is charged at 300, but only the difference from the dish's
					// original topping count is added. For example, 2 original and 4 now gives (4
					// − 2) × 300 = +600, and removing a topping gives a refund.
					if(dish.getDishno() == 1082 || dish.getDishno() == 81) {
						//* 3 abzüglich der bisherigen Belegen, da diese schon im Preis eingeschlossen sind.
						priceI+=ingredients.getChildCount()*300-dish.getIngredients().size()*300;
					} else if(dish.getDishno() == 80) {
						// The first topping is free at 300 per topping, counted for both the new
						// and the old count. For example, 3 now and 1 before gives 900 − 300 − 300
						// + 300 = +600, and 0 now and 0 before gives 0.
						int ammountIngredients=ingredients.getChildCount();
						int freeIngredients=(ammountIngredients>=1)?1:ammountIngredients;
						int ammountIngredientsOLD=dish.getIngredients().size();
						int freeIngredientsOLD=(ammountIngredientsOLD>=1)?1:ammountIngredientsOLD;
						priceI+=(ammountIngredients*300)-(freeIngredients*300)-(ammountIngredientsOLD*300)+(freeIngredientsOLD*300);
					} else if(dish.getDishno() == 78) {
						// The first three toppings are free at 80 each. For example, 5 now and 2
						// before gives 400 − 240 − 160 + 160 = +160. Going from 2 to 3 adds
						// nothing, because all three are still free.
						int ammountIngredients=ingredients.getChildCount();
						int freeIngredients=(ammountIngredients>=3)?3:ammountIngredients;
						int ammountIngredientsOLD=dish.getIngredients().size();
						int freeIngredientsOLD=(ammountIngredientsOLD>=3)?3:ammountIngredientsOLD;
						priceI+=(ammountIngredients*80)-(freeIngredients*80)-(ammountIngredientsOLD*80)+(freeIngredientsOLD*80);
					} else {
						// Other pizzas charge 80 for each topping above the original count. For
						// example, going from 1 to 3 adds 160, and going from 3 to 1 subtracts
						// 160.
						priceI+=ingredients.getChildCount()*80-dish.getIngredients().size()*80;
					}
				}
				// Sauce price:
				//ALTE Suacen abziehen
				// The sauce already included in the old price is subtracted first, also when slaw
				// or rice drop it now, then the new one is added. The combined name is tested
				// first, because "Ketchup und Mayonaise" also contains "Mayonaise" and "Ketchup".
				if (dish.getNote().contains("Ketchup und Mayonaise") || 
						dish.getNote().contains("Zigeunersauce") ||
							dish.getNote().contains("Jägersauce")) {
					// These three names are removed at 60, matching their "+0,60€" labels. The
					// combined ketchup and mayonnaise name must be tested here, before the
					// single-name branch, or it would be removed at 30.
					priceI -= 60;
				} else if (dish.getNote().contains("Mayonaise") || dish.getNote().contains("Ketchup")) {
					priceI -= 30;
				} else if (dish.getNote().contains("Metaxasauce")) {
					priceI -= 100;
				}
				//neue Sauce draufklatschen.
				if (sauce) {
					
					// The new sauce is charged only while the list is shown, at the same rates as
					// its button labels: 30, 60 or 100. Choosing no sauce adds nothing.
					if (sauceGroup.getCheckedRadioButtonId() == genID("mayonaise")
							|| sauceGroup.getCheckedRadioButtonId() == genID("ketchup")) {
						priceI += 30;
					}
					else if (sauceGroup.getCheckedRadioButtonId() == genID("ketchupMayonaise")
							|| sauceGroup.getCheckedRadioButtonId() == genID("zigeunersauce")
							|| sauceGroup.getCheckedRadioButtonId() == genID("jägersauce") ) {
						priceI += 60;
					} else if (sauceGroup.getCheckedRadioButtonId() == genID("metaxasauce")) {
						priceI += 100;
					}
				}
				// TO STRING
				price = MainActivity.priceToString(priceI);
				// PUTTING THINGS TOGETHER
				Dish newDish = new Dish(dish.getCategory(), dish.getDishno(),
						name, price, dish.getInfo(), dish.isOnion(),
						dish.isRiceFries(), dish.isZaziki(),
						dish.isFriesSlaw(), dish.isTomatoes(),
						dish.getAdditives());
				// The new Dish is created without a note, so the note is rebuilt here from the
				// current choices in a fixed order: zaziki, onions, tomatoes, side dish, then
				// sauce. After the first part, each part is joined with a comma.
				if (zaz != null) {
					if (zaz.getCheckedRadioButtonId() == genID("withZaziki")) {
						newDish.setNote("mit Zaziki");
					} else {
						newDish.setNote("ohne Zaziki");
					}
				}
				if (oni != null) {
					if (oni.getCheckedRadioButtonId() == genID("withOnions")) {
						// A part gets a comma separator only if the note already has text, so the
						// first option written does not start with a comma.
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " mit Zwiebeln");
					} else {
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " ohne Zwiebeln");
					}
				}
				if (toma != null) {
					if (toma.getCheckedRadioButtonId() == genID("withTomatoes")) {
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " mit Tomaten");
					} else {
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " ohne Tomaten ");
					}
				}
				if (fSlaw != null) {
					if (fSlaw.getCheckedRadioButtonId() == genID("fries")) {
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " mit Pommes");
					} else {
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " mit Krautsalat");
					}
				}
				if (rFries != null) {
					if (rFries.getCheckedRadioButtonId() == genID("rice")) {
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " mit Reis");
					} else {
						newDish.setNote(newDish.getNote()
								+ (newDish.getNote().equals("") ? "" : ", ")
								+ " mit Pommes");
					}
				}
				// SAUCE
				if (sauce) {
					// The sauce text is added only while the sauce list is shown and a sauce other
					// than none is chosen. A later edit reads it back through the contains checks
					// that set the defaults.
					if (sauceGroup.getCheckedRadioButtonId() == genID("ketchup")) {
						newDish.setNote(newDish.getNote() + " mit Ketchup");
					} else if (sauceGroup.getCheckedRadioButtonId() == genID("mayonaise")) {
						newDish.setNote(newDish.getNote() + " mit Mayonaise");
					} else if (sauceGroup.getCheckedRadioButtonId() == genID("ketchupMayonaise")) {
						newDish.setNote(newDish.getNote() + " mit Ketchup und Mayonaise");
					} else if (sauceGroup.getCheckedRadioButtonId() == genID("metaxasauce")) {
						newDish.setNote(newDish.getNote() + " mit Metaxasauce");
					} else if (sauceGroup.getCheckedRadioButtonId() == genID("jägersauce")) {
						newDish.setNote(newDish.getNote() + " mit Jägersauce");
					} else if (sauceGroup.getCheckedRadioButtonId() == genID("zigeunersauce")) {
						newDish.setNote(newDish.getNote() + " mit Zigeunersauce");
					}
				}
				// INGREDIENTS
				for (int i = 0; i < ingredients.getChildCount(); i++) {
					// Every row in the ingredients container is an IngredientLayout, so the cast
					// holds. Each row's current spinner text becomes an ingredient of the new
					// dish, in on-screen order.
					Spinner ingr = ((IngredientLayout) ingredients.getChildAt(i))
							.getIngredientSpinner();
					newDish.getIngredients().add(
							ingr.getSelectedItem().toString());
				}
				// The listener gets the edited copy, the original dish is left unchanged, and then
				// the dialog closes.
				listener.dishEdited(newDish);
				dismiss();
			}
		});

		LinearLayout.LayoutParams lpOk = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		ok.setLayoutParams(lpOk);
		buttonLayout.addView(ok);

		layout.addView(buttonLayout);

		setContentView(layout);
		// The minimum size comes from the opening view's current size, 200 narrower and 100
		// shorter. The sizes are set on the root after it becomes the content view.
		layout.setMinimumWidth(v.getWidth() - 200);
		layout.setMinimumHeight(v.getHeight() - 100);
	}

	/**
	 * One topping row: a spinner of ingredient names and a delete button that removes this row
	 * from the ingredients container it was given. The OK handler relies on the container holding
	 * only these rows.
	 */
	public static class IngredientLayout extends LinearLayout {

		private Spinner ingredientSpinner;

		public IngredientLayout(Context context, final LinearLayout ingredients, 
					boolean familyPizza) {
			super(context);
			ingredientSpinner = new Spinner(context);
			// Fill it with all possible ingredients

			ArrayAdapter<CharSequence> adapter;
			// The family flag chooses which string array fills the spinner. The constructor's
			// preselection must look up names in that same array.
			if(familyPizza)
				adapter = ArrayAdapter.createFromResource(context,
					R.array.ingredientsfamily, android.R.layout.simple_spinner_item);
			else
				adapter = ArrayAdapter.createFromResource(context,
						R.array.ingredients, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ingredientSpinner.setAdapter(adapter);
			LinearLayout.LayoutParams lpIngredientSpinner = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ingredientSpinner.setLayoutParams(lpIngredientSpinner);
			// A distinct ID is assigned even though the spinner is only reached through
			// getIngredientSpinner.
			ingredientSpinner.setId(genID(ingredientSpinner));
			addView(ingredientSpinner);
			Button r = new Button(context);

			r.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete));
			r.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing the row lowers the container's child count, so the OK handler
					// charges for one topping fewer and leaves this topping out of the new dish.
					ingredients.removeView(IngredientLayout.this);
				}
			});
			LayoutParams lprem = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1);
			// These weighted params replace the ones set above, so the spinner takes the row's
			// remaining width next to the delete button.
			ingredientSpinner.setLayoutParams(lprem);
			addView(r);
		}

		public Spinner getIngredientSpinner() {
			return ingredientSpinner;
		}

	}

}
