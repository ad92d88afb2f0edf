/*
 * Shows one screen at a time in the window's content area. TravelFragment gets the journey ID as
 * its "DocumentId" argument. StartFragment's button opens TravelFragment with a null ID, for a new
 * journey. show replaces whatever fragment is there without adding a back stack entry, so Back
 * never returns to a replaced screen.
 */
package com.zenvevel.journeymap;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenvevel.journeymap.ui.travel.TravelFragment;

/**
 * Opens the travel screen on the journey whose ID the launching Intent gives as "DocumentId", or on
 * a new journey without one.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the shown fragment itself; adding one
        // here as well would put a second fragment on top of it.
        if (savedInstanceState == null) {
            showTravelFragment(getIntent().getStringExtra("DocumentId"));
        }
    }

    void showTravelFragment(String documentId) {
        Bundle bundle = new Bundle();
        bundle.putString("DocumentId", documentId);
        Fragment fragment = new TravelFragment();
        fragment.setArguments(bundle);
        show(fragment);
    }

    /** Shows the start screen, from which the user begins a new errand. */
    public void showStartFragment() {
        show(new StartFragment());
    }

    void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Public and static so the fragment manager can recreate it through its no-argument
     * constructor.
     */
    public static class StartFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The button is the whole view, centered in the content area; the tests click
            // start.getView() to begin a new errand.
            Button start = new Button(getContext());
            start.setText(R.string.new_errand);
            start.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) requireActivity()).showTravelFragment(null);
                }
            });
            return start;
        }
    }
}
