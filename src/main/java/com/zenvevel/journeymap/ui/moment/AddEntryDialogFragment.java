/*
 * Shows a dialog whose heading and field start from its "title" and "text" arguments. On OK it
 * posts a fragment result under "requestKey" through the parent fragment manager and then
 * dismisses itself.
 */
package com.zenvevel.journeymap.ui.moment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenvevel.journeymap.R;

/**
 * Asks for one entry. OK replies under "requestKey" with "newEntry", the text typed; an empty
 * field replies with no "newEntry".
 */
public class AddEntryDialogFragment extends DialogFragment {

    /**
     * The values travel in the arguments bundle, so they are there again when the system recreates
     * the dialog.
     */
    public static AddEntryDialogFragment newInstance(String title, String text) {
        AddEntryDialogFragment fragment = new AddEntryDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_entry, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(requireArguments().getString("title"));
        final EditText entryText = root.findViewById(R.id.entryText);
        entryText.setText(requireArguments().getString("text"));

        root.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                String entry = entryText.getText().toString();
                // Only a zero length is dropped: a field holding just spaces still sends those
                // spaces as "newEntry".
                if (entry.length() > 0) {
                    result.putString("newEntry", entry);
                }
                // A result is posted on every OK, with or without "newEntry", so whoever receives
                // it must check for the key.
                getParentFragmentManager().setFragmentResult("requestKey", result);
                dismiss();
            }
        });
        return root;
    }
}
