/*
 * Builds a dialog that lists phone entries loaded through TelephoneServices and lets the user dial
 * one. onCreateDialog inflates the layout, fills the phones list and binds it to a
 * PhoneArrayAdapter. When nothing was loaded, it shows an empty-state text in place of the list.
 * Tapping a row asks TelephoneServices whether that entry is currently open, picks the matching
 * number and, after a yes/no confirmation, hands it to the system dialer.
 */
package com.ixtadex.nvkc.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtadex.nvkc.adapters.PhoneArrayAdapter;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Phone;
import com.ixtadex.nvkc.services.TelephoneServices;

import java.util.ArrayList;

public class ConsultDialogFragment extends DialogFragment {

    private static final String TAG = "ConsultDialog";
    ListView lv;
    TextView tv;
    /**
     * Filled by populatePhones and used as the adapter's backing list, so its contents decide both
     * the rows shown and the empty-state check below.
     */
    ArrayList<Phone> phones = new ArrayList<Phone>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_lab, null);
        builder.setView(view);
        // Must run before the adapter is built and before the size check, otherwise the list would
        // have no rows and the empty text would always appear.
        populatePhones();

        lv = view.findViewById(R.id.locatielistView);
        PhoneArrayAdapter adapter = new PhoneArrayAdapter(getActivity(), R.layout.dialog_consult_row, phones);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Phone phone = (Phone) parent.getItemAtPosition(position);
                boolean phoneOpen = false;
                // If the open-check throws, the error is logged and phoneOpen stays false, so the
                // closed number is used.
                try {
                    phoneOpen = TelephoneServices.phoneOpen(phone);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }
                // An open entry yields PhoneOpened and any other case yields PhoneClosed; the
                // dialog message follows the same choice.
                String tel = phoneOpen ? phone.PhoneOpened : phone.PhoneClosed;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.globalCall)
                        .setMessage(
                                phoneOpen ? R.string.consultCallOpen : R.string.consultCallClosed)
                        .setNegativeButton(R.string.globalNo, null)
                        .setNeutralButton(R.string.globalYes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_DIAL only fills the dialer with "tel:" plus the
                                        // number, and the user still places the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + tel));
                                        startActivity(intent);
                                    }
                                }).show();
            }
        });
        tv = view.findViewById(R.id.LabDialogEmpty);
        // With zero entries the empty-state text takes the list's place.
        if (phones.size() == 0) {
            tv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
        return builder.create();
    }

    private void populatePhones() {
        phones.addAll(TelephoneServices.getTelephonesFromInternal());
    }
}
