package com.zenvevel.journeymap.ui.moment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.zenvevel.journeymap.R;
import com.zenvevel.journeymap.datastore.Result;

/**
 * A moment is a note the user takes on the way. Save replies under "requestKey" with "Result", the
 * gson JSON of a Result of type "moment" holding the text; Cancel replies with no "Result".
 */
public class MomentDialogFragment extends DialogFragment {

    public static MomentDialogFragment newInstance(String stage, String question) {
        MomentDialogFragment fragment = new MomentDialogFragment();
        Bundle args = new Bundle();
        args.putString("stage", stage);
        args.putString("question", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_moment, container, false);
        // Without a stage, as from the floating button, the layout's plain heading stays.
        String stage = requireArguments().getString("stage");
        if (stage != null) {
            ((TextView) root.findViewById(R.id.title)).setText(stage);
        }
        ((TextView) root.findViewById(R.id.question)).setText(requireArguments().getString("question"));
        final EditText momentText = root.findViewById(R.id.momentText);

        root.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Result moment = new Result();
                moment.setType("moment");
                moment.getAnswers().add(momentText.getText().toString());
                Bundle result = new Bundle();
                result.putString("Result", new Gson().toJson(moment));
                reply(result);
            }
        });
        root.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(new Bundle());
            }
        });
        return root;
    }

    void reply(Bundle result) {
        getParentFragmentManager().setFragmentResult("requestKey", result);
        dismiss();
    }
}
