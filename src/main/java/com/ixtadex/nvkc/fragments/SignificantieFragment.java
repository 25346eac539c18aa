/*
 * Compares two measurements against a significance threshold. The threshold arrives as the
 * "verschil" argument; calculate recomputes the relative difference between the two inputs after
 * every edit to either field and colors the result. The fragment must be created with arguments,
 * since getArguments is read without a null check.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtadex.nvkc.main.R;

public class SignificantieFragment extends Fragment {
	/**
	 * Threshold percentage from the arguments; calculate shadows it with a local variable of the
	 * same name that holds the measured difference.
	 */
	private Double verschil;
	private EditText meting1EditText;
	private EditText meting2EditText;
	private TextView verschilTextView;
	private TextView verschilOmschrijvingTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.significantie, container, false);

		Bundle arguments = getArguments();

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.titelSignificantie);

		this.verschilTextView = fragmentView.findViewById(R.id.significantieVerschilTextView);
		this.verschilOmschrijvingTextView = fragmentView.findViewById(R.id.significantieVerschilOmschrijvingTextView);

		this.meting1EditText = fragmentView.findViewById(R.id.significantieMeting1EditText);
		this.meting1EditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				calculate();
			}
		});
		this.meting2EditText = fragmentView.findViewById(R.id.significantieMeting2EditText);
		this.meting2EditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				calculate();
			}
		});

		// Must be set before the first calculate call below, which shows the threshold while both
		// fields are still empty; getDouble yields 0.0 when the key is missing.
		this.verschil = arguments.getDouble("verschil");

		calculate();

		return fragmentView;
	}

	public void calculate() {
		String string1 = this.meting1EditText.getText().toString();
		String string2 = this.meting2EditText.getText().toString();

		// Double.parseDouble accepts only a period as the decimal separator, so input like "1,5"
		// fails and counts as missing.
		Double meting1 = null;
		if (!string1.equals("")) {
			try {
				meting1 = Double.parseDouble(string1);
			} catch (Exception e) {
				meting1 = null;
			}
		}
		Double meting2 = null;
		if (!string2.equals("")) {
			try {
				meting2 = Double.parseDouble(string2);
			} catch (Exception e) {
				meting2 = null;
			}
		}

		// Cleared first so a verdict from an earlier calculation does not stay when the inputs are
		// incomplete or the difference equals the threshold.
		this.verschilOmschrijvingTextView.setText(null);

		if (meting1 == null || meting2 == null) {
			this.verschilTextView.setText(String.format("%.2f", this.verschil) + "%");
			this.verschilTextView.setTextColor(Color.GRAY);
		} else {
			// Relative change in percent from meting1 to meting2: 10 and 11 give 10.00%, which is
			// red against a threshold of 5 and green against 15. A meting1 of 0 gives Infinity, or
			// NaN when meting2 is also 0; NaN fails both comparisons below and shows in black.
			Double verschil = Math.abs(((meting2 - meting1) / meting1) * 100);

			this.verschilTextView.setText(String.format("%.2f", verschil) + "%");

			if (verschil > this.verschil) {
				this.verschilTextView.setTextColor(Color.RED);
				this.verschilOmschrijvingTextView.setTextColor(Color.RED);
				this.verschilOmschrijvingTextView.setText(R.string.significantieVerschilOmschrijvingRood);

			} else if (verschil < this.verschil) {
				this.verschilTextView.setTextColor(Color.GREEN);
				this.verschilOmschrijvingTextView.setTextColor(Color.GREEN);
				this.verschilOmschrijvingTextView.setText(R.string.significantieVerschilOmschrijvingGroen);
			} else {
				this.verschilTextView.setTextColor(Color.BLACK);
			}
		}
	}
}
