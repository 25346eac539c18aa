package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtadex.nvkc.main.R;

import java.util.Locale;

/**
 * Two-way unit converter: field 2 = field 1 × factor and field 1 = field 2 ÷ factor.
 */
public class OmrekeningFragment extends Fragment {

    private EditText factor1EditText;
    private EditText factor2EditText;
    private Double factor;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.omrekening,
                container, false);

        // get the information from the bundle
        Bundle args = getArguments();

        // Add custom home button with title
        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.titelOmrekening);

        // set the factor1 & factor2 setting
        factor = args.getDouble("factor");

        TextView factorTextView = rootView.findViewById(R.id.omrekeningFactorTextView);
        factorTextView.setText(factor.toString());
        TextView label = rootView.findViewById(R.id.omrekeningFactor1TextView);
        label.setText(args.getString("factorLabel1"));
        label = rootView.findViewById(R.id.omrekeningFactor2TextView);
        label.setText(args.getString("factorLabel2"));

        // Attach the right converters
        factor1EditText = rootView.findViewById(R.id.omrekeningFactor1EditText);
        factor1EditText.addTextChangedListener(factor1Listener);
        factor2EditText = rootView.findViewById(R.id.omrekeningFactor2EditText);
        factor2EditText.addTextChangedListener(factor2Listener);

        return rootView;
    }

    private TextWatcher factor1Listener = new TextWatcher() {
        public void afterTextChanged (Editable s) {
            // Calculate the result and set other
            Double result = null;
            // An empty field clears the other field instead of parsing.
            if (s.toString().equals("") == false) {
                // Convert the string to a double
                try {
                    Double waarde = Double.parseDouble(s.toString());
                    // Example: factor 2.5 and input 4 gives 10.0000 in field 2.
                    result = waarde * factor;
                } catch (Exception e) {
                    // Unparsable input such as a lone "-" clears the other field.
                    result = null;
                }
            }

            // We have the result, set it in the other EditText
            factor2EditText.removeTextChangedListener(factor2Listener);
            // Four decimals with a decimal point, which parseDouble reads when that field is
            // edited next.
            factor2EditText.setText(result == null ? "" : String.format(Locale.US, "%.4f", result));
            factor2EditText.addTextChangedListener(factor2Listener);
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private TextWatcher factor2Listener = new TextWatcher() {
        public void afterTextChanged (Editable s) {
            // Calculate the result and set other
            Double result = null;
            if (s.toString().equals("") == false) {
                // Convert the string to a double
                try {
                    Double waarde = Double.parseDouble(s.toString());
                    // Example: factor 2.5 and input 10 gives 4.0000 in field 1.
                    result = waarde / factor;
                } catch (Exception e) {
                    result = null;
                }
            }

            // We have the result, set it in the other EditText
            factor1EditText.removeTextChangedListener(factor1Listener);
            factor1EditText.setText(result == null ? "" : String.format(Locale.US, "%.4f", result));
            factor1EditText.addTextChangedListener(factor1Listener);
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
