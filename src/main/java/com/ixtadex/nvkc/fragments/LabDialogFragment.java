/*
 * Builds a dialog that lists lab phone entries from TelephoneServices. Tapping an entry asks for
 * confirmation and then opens the dialer with that entry's number. When there are no entries, a
 * message view is shown instead of the list. onCreateDialog fills phones before the adapter is
 * created, so the adapter starts with the loaded entries.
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
import java.util.List;

public class LabDialogFragment extends DialogFragment {

     ListView lv;
     TextView tv;
    private static final String TAG = "LabDialog";

    /**
     * Backing list shared by populatePhones and PhoneArrayAdapter; entries are only ever appended
     * to it.
     */
    List<Phone> phones = new ArrayList<Phone>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Passing no parent is possible because the builder's setView places the view in the
        // dialog.
        View v = inflater.inflate(R.layout.dialog_lab, null);
        builder.setView(v);

        populatePhones();

        lv = v.findViewById(R.id.locatielistView);
        PhoneArrayAdapter adapter = new
                PhoneArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1, phones);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Captured as final so the Yes button's listener can read it after this click
                // handler returns.
                final Phone p = (Phone) parent.getItemAtPosition(position);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.globalCall)
                        .setMessage(R.string.globalCallText)
                        .setNegativeButton(R.string.globalNo, null)
                        .setNeutralButton(R.string.globalYes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + p.PhoneLab));
                                startActivity(intent);
                            }
                        }).show();

            }
        });

        tv = v.findViewById(R.id.LabDialogEmpty);
        // Checked after populatePhones, so an empty result hides the list and shows the
        // LabDialogEmpty text instead.
        if(phones.size() == 0){
            tv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        return builder.create();
    }

    private void populatePhones(){
        // Loads synchronously on the thread that builds the dialog.
        phones.addAll(TelephoneServices.getTelephonesFromInternal());
        Log.d("test", phones.toString());

    }
}
