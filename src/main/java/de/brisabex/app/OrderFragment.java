/*
 * Shows the shopping cart. addToCart appends a DishLayout for each chosen dish, placing a short
 * black separator before every entry except the first, and fillRelativeLayout draws the dish's
 * name, price, optional note and extras and a delete button. Each DishLayout carries its Dish, so
 * an edit swaps in the new Dish and redraws the same row, while sum walks the rows to total their
 * prices, adding the delivery cost when that row is visible. updateTotal writes the total here and
 * on the send screen, so MainActivity must be set through setArguments and the send fragment's
 * view must exist before a dish is added or removed.
 */
package de.brisabex.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderFragment extends Fragment {

    /**
     * A cart row that remembers which Dish it shows; sum reads prices through getDish, and the
     * edit dialog swaps the Dish with setDish.
     */
    public static class DishLayout extends RelativeLayout{

        private Dish dish;

        public DishLayout(Dish dish, Context context) {
            super(context);
            this.dish = dish;
        }

        public Dish getDish()
        {
            return dish;
        }

        public void setDish(Dish dish)
        {
            this.dish = dish;
        }
    }



    /**
     * Passed to setTextSize(int), which treats them as scaled pixels.
     */
    private static final int textSizeBig = 17;
    private static final int textSizeSmall = 15;

    /**
     * Holds each separator line created by addToCart so that onConfigurationChanged can resize
     * them.
     */
    private ArrayList<View> rulers = new ArrayList<View>();

    private MainActivity main;

    public void setArguments(MainActivity pMainActivity) {
        main = pMainActivity;
    }

    /**
     * Resizes every separator to 7/12 of the screen width for the new orientation. The larger side
     * of the display counts as the landscape width and the smaller as the portrait width, so the
     * result does not depend on which orientation the display reports. For example, a 1280x800
     * display gives 1280*7/12 = 746 pixels in landscape and 800*7/12 = 466 in portrait.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        Display display = ((WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int x = display.getWidth();
        int y = display.getHeight();
        int width;
        int height;

        if(x > y) {
            width = x;
            height = y;
        }
        else {
            width = y;
            height = x;
        }


        boolean landscape;
        // A null configuration is treated as portrait.
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }

        width = landscape? width : height;

        for(View ruler : rulers) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 7 / 12, 2);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            ruler.setLayoutParams(params);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    /**
     * Hides the empty-cart hint and appends the new row; the separator takes its width from the
     * list's current width, which is 0 until the list has been laid out. Because separators go
     * only before rows that are not first, the list alternates row, separator, row.
     */
    public void addToCart(final Dish pDish) {

        getView().findViewById(R.id.emptyOrder).setVisibility(View.GONE);

        final LinearLayout linearLayout = (LinearLayout) getView()
                .findViewById(R.id.orderLinearLayout);
        final DishLayout dishLayout = new DishLayout(pDish, getView().getContext());

        if (linearLayout.getChildCount() != 0) {
            RelativeLayout stroke = new RelativeLayout(getView().getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, 30);
            stroke.setLayoutParams(params);


            View ruler = new View(getView().getContext());
            ruler.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(linearLayout.getWidth() * 7 / 12, 2);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            ruler.setLayoutParams(params1);
            stroke.addView(ruler);
            rulers.add(ruler);
            linearLayout.addView(stroke);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dishLayout.setLayoutParams(params);
        dishLayout.setId(dishLayout.hashCode());
        linearLayout.addView(dishLayout);

        fillRelativeLayout(linearLayout, dishLayout);
    }

    /**
     * Fills a DishLayout from its current Dish and recomputes the total; it expects the layout to
     * be empty, which the edit path ensures by calling removeAllViews first.
     */
    public void fillRelativeLayout(final LinearLayout linearLayout, final DishLayout dishLayout) {

        final Dish pDish = dishLayout.getDish();


        // pDish is captured when the row is drawn, and each edit redraws the row, so the next
        // dialog opens with the edited Dish.
        OnClickListener onClickListenerDish = new OnClickListener() {

            public void onClick(View v) {

                DishEditDialog dialog = new DishEditDialog(getView(), pDish, "OK", new DishEditListener() {

                    public void dishEdited(Dish pDish) {

                        // Clears the old child views before redrawing so the row is not drawn
                        // twice.
                        dishLayout.removeAllViews();
                        dishLayout.setDish(pDish);

                        fillRelativeLayout(linearLayout, dishLayout);
                    }
                });
                dialog.show();

            }
        };

        dishLayout.setOnClickListener(onClickListenerDish);


        OnClickListener onClickListenerDelete = new OnClickListener() {

            public void onClick(View v) {
                // the separator in front of the dish goes with it
                int position = (linearLayout.indexOfChild(dishLayout) - 1);

                // For a row at index 2, which follows row 0 and separator 1, position 1 removes
                // that separator. For the first row, -1 is clamped to 0, and after the row is
                // removed, index 0 holds the separator that followed it, or nothing if the row was
                // the only one.
                if (position < 0) {
                    position = 0;
                }
                linearLayout.removeView(dishLayout);
                linearLayout.removeView(linearLayout.getChildAt(position));

                updateTotal();
                // Once the last row is gone, the empty-cart hint shows again.
                if (linearLayout.getChildCount() == 0) {
                    getView().findViewById(R.id.emptyOrder).setVisibility(View.VISIBLE);
                }
            }

        };

        Button delete = new Button(getView().getContext());
        delete.setOnClickListener(onClickListenerDelete);
        delete.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.delete));
        delete.setTextSize(30);
        delete.setTextColor(Color.RED);
        delete.setPadding(0, 0, 0, 0);
        delete.setMinimumWidth(72);
        delete.setWidth(72);
        delete.setMinimumHeight(72);
        delete.setHeight(72);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The delete button sits at the top right, the price is placed left of it and the name
        // left of the price, so the name's width is bounded by the price.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        delete.setLayoutParams(params);
        // Each child gets its hash code as id so that later siblings can be positioned with
        // LEFT_OF, RIGHT_OF and BELOW rules that point to it.
        delete.setId(delete.hashCode());

        dishLayout.addView(delete);



        TextView price = new TextView(getView().getContext());
        price.setText(pDish.getPrice());
        price.setTextSize(textSizeBig);
        price.setPadding(10, 0, 10, 0);
        price.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        params1.addRule(RelativeLayout.LEFT_OF, delete.getId());
        price.setLayoutParams(params1);
        price.setId(price.hashCode());
        dishLayout.addView(price);

        TextView name = new TextView(getView().getContext());
        name.setText(pDish.getDishname());
        name.setTextSize(textSizeBig);
        name.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        params2.addRule(RelativeLayout.LEFT_OF, price.getId());
        name.setLayoutParams(params2);
        name.setId(name.hashCode());
        dishLayout.addView(name);

        // previousID tracks the lowest line so far, so the extras line goes below the note when
        // there is one and below the name otherwise.
        int previousID = name.getId();

        if (!"".equals(pDish.getNote())) {
            TextView note = new TextView(getView().getContext());
            note.setText(getResources().getString(
                    R.string.fragment_order_note));
            note.setTextSize(textSizeSmall);
            note.setPadding(0, 0, 16, 0);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.BELOW, previousID);
            params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            note.setLayoutParams(params3);
            note.setId(note.hashCode());
            dishLayout.addView(note);

            TextView noteContent = new TextView(getView().getContext());
            noteContent.setText(pDish.getNote());
            noteContent.setTextSize(textSizeSmall);
            noteContent.setPadding(0, 0, 10, 0);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The note text sits below the name, right of the note label and left of the delete
            // button.
            params4.addRule(RelativeLayout.BELOW, name.getId());
            params4.addRule(RelativeLayout.RIGHT_OF, note.getId());
            params4.addRule(RelativeLayout.LEFT_OF, delete.getId());
            noteContent.setLayoutParams(params4);
            noteContent.setId(noteContent.hashCode());
            previousID = noteContent.getId();
            dishLayout.addView(noteContent);

        }

        if (!pDish.getIngredients().isEmpty()) {

            TextView extra = new TextView(getView().getContext());
            extra.setText(getResources().getString(
                    R.string.fragment_order_extras));
            extra.setTextSize(textSizeSmall);
            extra.setPadding(0, 0, 5, 0);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.BELOW, previousID);
            params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            extra.setLayoutParams(params3);
            extra.setId(extra.hashCode());
            dishLayout.addView(extra);

            String ingredients = "";
            // Joins the ingredients with ", " and cuts the trailing separator; the list is known
            // to be non-empty here, so there are always two characters to cut. For example [a, b]
            // gives "a, b, " and then "a, b".
            for (String current : pDish.getIngredients()) {
                ingredients += current + ", ";
            }
            ingredients = ingredients
                    .substring(0, ingredients.length() - 2);

            TextView extraContent = new TextView(getView().getContext());
            extraContent.setText(ingredients);
            extraContent.setTextSize(textSizeSmall);
            extraContent.setPadding(0, 0, 10, 0);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.BELOW, previousID);
            params4.addRule(RelativeLayout.RIGHT_OF, extra.getId());
            params4.addRule(RelativeLayout.LEFT_OF, delete.getId());
            extraContent.setLayoutParams(params4);
            extraContent.setId(extraContent.hashCode());
            dishLayout.addView(extraContent);
        }

        // Recomputes the total because a new or edited dish changes it.
        updateTotal();
    }

    /**
     * Writes the same computed total to this fragment and to the send fragment, whose view must
     * already exist.
     */
    public void updateTotal() {

        ((TextView) getView().findViewById(R.id.textViewTotalAmount)).setText(sum());
        ((TextView) main.getSend().getView().findViewById(R.id.textViewTotalAmount)).setText(sum());
    }

    /**
     * Adds parsePrice of each DishLayout's price, skipping separator views, plus the delivery cost
     * text when its row is visible, then formats the sum with priceToString. For example, dishes
     * parsing to 700 and 450 with a visible delivery cost of 150 give 1300 before formatting.
     */
    public String sum() {

        int sum = 0;

        LinearLayout orderLayout = (LinearLayout) getView().findViewById(R.id.orderLinearLayout);
        for (int i = 0; i < orderLayout.getChildCount(); i++) {
            View child = orderLayout.getChildAt(i);
            if (child instanceof DishLayout) {
                Dish dish = ((DishLayout)child).getDish();
                sum += MainActivity.parsePrice(dish.getPrice());
            }
        }
        View relativeLayoutDeliveryCosts = getView().findViewById(R.id.relativeLayoutDeliveryCosts);
        if (relativeLayoutDeliveryCosts.getVisibility() == View.VISIBLE) {
            TextView deliveryCostsText = (TextView) getView().findViewById(R.id.textViewDeliveryCosts);
            sum += MainActivity.parsePrice(deliveryCostsText.getText().toString());
        }
        return MainActivity.priceToString(sum);
    }

}
