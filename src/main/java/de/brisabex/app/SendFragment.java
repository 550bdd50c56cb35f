/*
 * Builds the order form. It restores the customer fields from the activity's private preferences
 * and keeps the order screen's delivery cost in step with the delivery or pickup choice and the
 * selected city. updateDeliveryCosts writes the cost into the order fragment's view, shows or
 * hides that row and then recomputes the total, so the order fragment's view must exist whenever
 * either listener fires. setArguments has to supply the MainActivity before onCreateView, which
 * reads preferences through it.
 */
package de.brisabex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class SendFragment extends Fragment {


    MainActivity main;
    public void setArguments(MainActivity pMainActivity) {
        main = pMainActivity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_send, container, false);


        RadioGroup radioGroupDeliveryPickup = (RadioGroup) view.findViewById(R.id.radioGroup);

        // Any switch between delivery and pickup recalculates the delivery costs.
        radioGroupDeliveryPickup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateDeliveryCosts();
            }
        });


        Spinner spinnerCity = (Spinner) view.findViewById(R.id.spinnerCity);

        // Choosing a city, or losing the selection, recalculates the costs as well, since the city
        // decides the amount.
        spinnerCity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateDeliveryCosts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                updateDeliveryCosts();
            }
        });


        // restore the customer data saved with the last order
        SharedPreferences settings = main.getPreferences(Context.MODE_PRIVATE);

        TextView name = ((TextView) view.findViewById(R.id.editTextLastname));
        name.setText(settings.getString("name", ""));

        TextView firstname = ((TextView) view.findViewById(R.id.editTextFirstname));
        firstname.setText(settings.getString("firstname", ""));

        TextView editTextStreet = ((TextView) view.findViewById(R.id.editTextStreet));
        editTextStreet.setText(settings.getString("street", ""));

        // Looks up the saved city, or a default city name when none is saved, in the spinner's
        // adapter and selects that position.
        int position = ((ArrayAdapter) spinnerCity.getAdapter()).getPosition(settings.getString("city", "Heidenoldendorf"));

        spinnerCity.setSelection(position);


        TextView editTextPhone = ((TextView) view.findViewById(R.id.editTextPhone));
        editTextPhone.setText(settings.getString("phone", ""));

        TextView editTextNote = ((TextView) view.findViewById(R.id.editTextNote));
        editTextNote.setText(settings.getString("note", ""));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    /**
     * Only delivery costs anything: the one city checked by name costs 250 and every other city
     * 150, in the integer units that priceToString formats. With pickup, the cost row is hidden,
     * so sum leaves it out.
     */
    public void updateDeliveryCosts() {

        RadioButton radioButtonDelivery = (RadioButton) getView().findViewById(R.id.radioButtonDelivery);

        if(radioButtonDelivery.isChecked()) {
            int costs;
            Spinner spinnerCity = ((Spinner) getView().findViewById(R.id.spinnerCity));

            Object city = spinnerCity.getSelectedItem();

            if("Lage".equals(city)) {

                costs = 250;
            } else {
                costs = 150;
            }

            ((TextView) main.getOrder().getView().findViewById(R.id.textViewDeliveryCosts)).setText(MainActivity.priceToString(costs));

            main.getOrder().getView().findViewById(R.id.relativeLayoutDeliveryCosts).setVisibility(View.VISIBLE);
        } else {
            main.getOrder().getView().findViewById(R.id.relativeLayoutDeliveryCosts).setVisibility(View.GONE);
        }

        // Recomputes the total after the cost row's text and visibility change, because sum reads
        // both.
        main.getOrder().updateTotal();
    }
}
