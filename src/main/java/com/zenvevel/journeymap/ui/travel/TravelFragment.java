/*
 * Runs a step-by-step questionnaire whose steps come from the Firestore document
 * JourneyDefs/EssentialErrand, showing each step on one page of a ViewFlipper and collecting the
 * answers in a Journey that is written to the JourneyResults collection. onResume loads the
 * definition, then either reloads the saved journey named by documentId and jumps to its stored
 * step, or builds a new journey and waits on the name page, whose button starts step S01. Each
 * fill method sets up one page and its next button, which adds a Result to the journey and calls
 * gotoStep(Result). That method picks the next step id from the current step's next map, and
 * gotoStep(String) saves the journey and shows the page for that step's type, until the id DONE
 * ends the run. The methods share state through fields: currentStep, journey, journeyDef,
 * answerContext, and the scale cells with lastRating, so journeyDef must be loaded before any
 * gotoStep call.
 */
package com.zenvevel.journeymap.ui.travel;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import com.zenvevel.greenway.views.CircleGroup;
import com.zenvevel.journeymap.MainActivity;
import com.zenvevel.journeymap.R;
import com.zenvevel.journeymap.datastore.Journey;
import com.zenvevel.journeymap.datastore.JourneyDef;
import com.zenvevel.journeymap.datastore.Result;
import com.zenvevel.journeymap.datastore.Step;
import com.zenvevel.journeymap.ui.moment.AddEntryDialogFragment;
import com.zenvevel.journeymap.ui.moment.MomentDialogFragment;
import com.zenvevel.journeymap.views.CurrencyEditText;
import com.zenvevel.journeymap.views.CurrencySymbols;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TravelFragment extends Fragment {



    /**
     * Step definitions keyed by ident, filled asynchronously by getJourneyDefFromFB; it stays null
     * until that read succeeds, and every gotoStep(String) call depends on it.
     */
    JourneyDef journeyDef;

    /**
     * Context value chosen on the most recent "context" step. Each later fill method copies it
     * into its new Result, so those answers are tagged with that context; null until a context
     * step records a choice.
     */
    String answerContext;
    private static final String TAG = TravelFragment.class.getSimpleName();
    private static final int RC_LOGIN = 1000;
    DatabaseReference myFirebaseRef;
    String avatar = "";
    ViewFlipper flipper;
    /**
     * Indexes of the ViewFlipper's children. Index 0 is the name page shown by newJourney, and
     * PAGE_LOADING is shown until the definition arrives. The "context" type reuses
     * PAGE_SINGLECHOICE and "nextContext" reuses PAGE_YESNO.
     */
    final static private int PAGE_LOADING = 5;
    final static private int PAGE_MULTIPLECHOICE = 1;
    final static private int PAGE_YESNO = 2;
    final static private int PAGE_SINGLECHOICE = 3;
    final static private int PAGE_MESSAGE = 4;
    final static private int PAGE_USERANSWER = 6;
    final static private int PAGE_RATING = 7;
    final static private int PAGE_SCALE = 8;
    final static private int PAGE_COSTS = 9;
    int currentSegment;
    /**
     * Step now on screen, set only by gotoStep(String). The click listeners installed by the fill
     * methods read this field when clicked, not when installed, so they see whatever step is
     * current at click time.
     */
    Step currentStep;
    /**
     * Answer record persisted by saveJourney; created by newJourney or replaced with the stored
     * copy by getJourneyFromFB.
     */
    Journey journey;
    /**
     * Text of the scale cell tapped last, written by scaleListener and reset to null by fillScale
     * for each scale page.
     */
    String lastRating;
    /**
     * Firestore id of this journey's JourneyResults document; null means no document exists yet.
     * It starts from the fragment arguments and is assigned by the first saveJourney.
     */
    String documentId;
    FirebaseDatabase firebaseDatabase;
    FirebaseFirestore db;
    View root;
    /**
     * Assigned by fillScale and read by scaleListener, which must therefore only run after a scale
     * page has been filled.
     */
    TextView scale_1, scale_2, scale_3, scale_4, scale_5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_travel, container, false);
        Log.d(TAG, "public class TravelFragment extends Fragment {\n" +
                " onCreateView");
        db = FirebaseFirestore.getInstance();
        documentId = null;

        // requireArguments throws IllegalStateException when the fragment has no arguments bundle;
        // a bundle without "DocumentId" yields null, which later starts a new journey.
        Bundle bundle = requireArguments();
        documentId = bundle.getString("DocumentId",null);
        Log.d(TAG, "documentId = " + documentId);


        flipper = root.findViewById(R.id.mainflipper);
        // The loading page stays up until getJourneyDefFromFB, started from onResume, finishes; on
        // a failed read it never leaves this page.
        flipper.setDisplayedChild(PAGE_LOADING);

        Date date = new Date();
        DateFormat dateFormat = DateFormat.getDateInstance();

        // Formats today's date in the device locale's default date style, giving a default name
        // such as "Errand - " followed by that date.
        String dateString = dateFormat.format(date);

        EditText etExperienceName=root.findViewById(R.id.experience_name);
        etExperienceName.setText("Errand - "+dateString);

        Button next1Buton = root
                .findViewById(R.id.next1Button);
        // Kept disabled until newJourney enables it, so a click cannot call setJourneyName while
        // journey is still null.
        next1Buton.setEnabled(false);

        next1Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Any exception from setting the name is only printed; the title update
                        // and the move to S01 still happen.
                        try {
                            journey.setJourneyName(etExperienceName.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setScreenTitle();
                        // S01 is the entry step of every new journey; the name page always leads
                        // there.
                        gotoStep("S01");
                    }
                });


        FloatingActionButton moment_fab =
                root
                        .findViewById(R.id.moment_fab);
        moment_fab.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      // With no stage or question, the dialog's result is only added to the
                      // journey's answers. Routing follows only when the current step is itself a
                      // moment step.
                      showMomentDialog(null, null);
                  }
              });


        return root;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not just the first. Once saveJourney has set documentId, a later
        // resume reloads the stored journey and jumps to its current step instead of starting
        // over.
        getJourneyDefFromFB();
        super.onResume();
    }

    public TravelFragment() {
        // Required empty public constructor
    }

    /**
     * The catch covers a detached fragment (null activity), a host without a support action bar,
     * and a null journey; in each case the title is left unchanged.
     */
    void setScreenTitle(){
         try {
             ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(journey.getJourneyName());
         }catch (Exception e){e.printStackTrace();}

     }
    /**
     * The first save makes a new document with a generated ID and keeps that ID in documentId at
     * once, before the write answers. After that, every save uses set() to overwrite the same
     * document with the whole journey.
     */
    void saveJourney(){
        // Stamped on every save, so the stored update time is that of the last step change.
        journey.setUpdateTime(Timestamp.now());

        if (documentId == null) {



            // Add a new document with a generated ID. From here on, saves take the set() branch below.
            DocumentReference newDocument = db.collection("JourneyResults").document();
            // document() creates the id locally, with no network round trip.
            documentId = newDocument.getId();
            newDocument.set(journey)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "DocumentSnapshot written with ID: " + documentId);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "DocumentSnapshot Error adding document", e);
                        }
                    });

        }else{
            DocumentReference docRef = db.collection("JourneyResults").document(documentId);
            // set() without merge options replaces all stored fields with the current journey, so
            // the remote copy always mirrors the in-memory object.
            docRef.set(journey)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Both callbacks only log; a failed write is neither retried nor shown
                            // to the user.
                            Log.d(TAG, "DocumentSnapshot successfully written updated!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "DocumentSnapshot Error writing/updating document", e);
                        }
                    });
        }
    }
    /**
     * Opens MomentDialogFragment in the child fragment manager and listens for its result under
     * "requestKey". The listener is bound to this fragment's lifecycle. Registering again for the
     * same key on the same manager replaces the earlier listener, and fillUserAnswer and
     * showAddEntry use the same key.
     */
    void showMomentDialog(String mstage, String mquestion) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MomentDialogFragment newFragment = MomentDialogFragment.newInstance(
                mstage, mquestion);

        final String requestKey = "requestKey";
        getChildFragmentManager().setFragmentResultListener(requestKey, this, new FragmentResultListener() {
                    public void onFragmentResult(String requestKey, Bundle result) {
                        String mresult = null;
                        try {
                            if (result != null) {

                                mresult = result.getString("Result", null);
                            }
                            if (mresult != null) {
                                Gson gson = new Gson();

                                // Gson maps the JSON string onto a Result. Malformed JSON raises
                                // JsonSyntaxException, which is caught; the answer is dropped but
                                // the routing below still runs.
                                Result lastresult = gson.fromJson(mresult, Result.class);
                                journey.getAnswers().add(lastresult);
                                Log.d(TAG, "moment ended   " );
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // Only a "moment" step advances here, always along its DEFAULT branch. A
                        // dialog opened from the floating button during another step records its
                        // answer and leaves the page unchanged.
                        if (currentStep != null && currentStep.getType().equals("moment")){
                            gotoStep(currentStep.getNext().get("DEFAULT"));
                        }
                    }
                }
        );

        newFragment.show(ft, "dialog");
    }

    /**
     * Starts a fresh journey stamped with start time, type and version copied from journeyDef,
     * plus the uid of the signed-in user. It needs a signed-in user: getCurrentUser() returns null
     * otherwise, and getUid() would then throw. It is called only after journeyDef has loaded.
     */
    private void newJourney(){
        journey =  new Journey();
        journey.setStartTime(Timestamp.now());
        journey.setJourneyType(journeyDef.getJourneyType());
        FirebaseUser usr = FirebaseAuth.getInstance().getCurrentUser();



        journey.setUid(usr.getUid());
        journey.setVersion(journeyDef.getVersion());

        // Shows the first flipper child, the name page, then enables its button now that journey
        // exists.
        flipper.setDisplayedChild(0);
        Button next1Buton = root
                .findViewById(R.id.next1Button);
        next1Buton.setEnabled(true);
    }

    /**
     * Reads the fixed definition document and maps it onto JourneyDef. A missing document or
     * failed read is only logged, which leaves the loading page showing. The debug lines expect a
     * step S01 with a next map; a definition without S01 throws there, before the resume-or-new
     * branch runs.
     */
    private void getJourneyDefFromFB(){

        Log.d(TAG, "getJourneyFromFB EssentialErrand started   ");
        DocumentReference docRef = db.collection("JourneyDefs").document("EssentialErrand");
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "getJourneyFromFB EssentialErrand DocumentSnapshot data: " + document.getData());
                        journeyDef = document.toObject(JourneyDef.class);
                        Log.d(TAG, "getJourneyFromFB EssentialErrand journey.type: " + journeyDef.getJourneyType());
                        Log.d(TAG, "getJourneyFromFB EssentialErrand get(S1).getIdent(): " + journeyDef.getSteps().get("S01").getIdent());
                        Log.d(TAG, "getJourneyFromFB EssentialErrand Step3: ");
                        Log.d(TAG, "getJourneyFromFB EssentialErrand journey.getSteps().get(S1).getNext().size: " + journeyDef.getSteps().get("S01").getNext().size());
                        Log.d(TAG, "getJourneyFromFB EssentialErrand journey.getSteps().get(S1).getNext().get(no): " + journeyDef.getSteps().get("S01").getNext().get("no"));
                        // Resume a saved journey or start a new one
                        if (documentId != null)
                            getJourneyFromFB();
                        else {
                            newJourney();
                        }
                    } else {
                        Log.d(TAG, "getJourneyFromFB No such document");
                    }
                } else {
                    Log.d(TAG, "getJourneyFromFB get failed with ", task.getException());
                }
            }
        });

    }
    /**
     * Reloads the saved journey, replaces the in-memory one, sets the title and jumps to the
     * stored current step. A stored step of DONE goes straight to gotoDone, which saves again and
     * returns to the start screen. A missing document is only logged, and the loading page stays.
     */
    private void getJourneyFromFB(){

        Log.d(TAG, "JourneyResults   started   ");
        DocumentReference docRef = db.collection("JourneyResults").document(documentId);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "JourneyResults   DocumentSnapshot data: " + document.getData());

                        journey = document.toObject(Journey.class);
                        setScreenTitle();
                        gotoStep(journey.getCurrentStep());


                    } else {
                        Log.d(TAG, "JourneyResults No such document");
                    }
                } else {
                    Log.d(TAG, "JourneyResults get failed with ", task.getException());
                }
            }
        });




    }


    /**
     * Chooses the next step by using the first answer as a key into the current step's next map,
     * falling back to "DEFAULT". With next {"yes":"S05","DEFAULT":"S06"}: answers ["yes"] go to
     * S05; ["maybe"] finds no key and goes to S06; empty answers make get(0) throw, which is
     * swallowed, and also go to S06. Only the first answer is used, and cost answers such as
     * "Fuel: ..." rarely match a key.
     */
    void gotoStep(Result result)
    {
        Log.d(TAG, "gotoStep starting from " + currentStep.getIdent());
        String next_ident=null;
        try {
            next_ident = currentStep.getNext().get(result.getAnswers().get(0));
        }catch (Exception e){
        }
        try {
            if (next_ident == null) {
                next_ident = currentStep.getNext().get("DEFAULT");
            }
            // When DEFAULT is also absent, next_ident stays null and gotoStep(String) throws on
            // stepID.equals; the catch prints it and the current page stays on screen.
            gotoStep(next_ident);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Marks the journey finished, saves it, and asks the host to show its start screen; the cast
     * requires the host activity to be MainActivity.
     */
    void gotoDone(){
                journey.setCurrentStep("DONE");
                journey.setEndTime(Timestamp.now());
                saveJourney();

                ((MainActivity) getActivity()).showStartFragment();
    }

    /**
     * Hides the keyboard, handles the DONE terminator, then records and saves the new step before
     * drawing it. Because every next button adds its Result before calling here, this save also
     * persists the answer just given.
     */
    void gotoStep(String stepID){
        Log.d(TAG, "gotoStep stepID= "  + stepID);
        hideSoftKeyBoard();

        if (stepID.equals("DONE")){
            gotoDone();
            return;
        }
        currentStep = journeyDef.getSteps().get(stepID);
        // Recorded and saved before the null check below, so an id missing from the definition is
        // still stored as the current step, while the screen stays as it was.
        journey.setCurrentStep(stepID);

        saveJourney();

        if (currentStep == null) return;

        switch (currentStep.getType()){
            // Asks whether to go on while contexts remain from getStepContext, and answers on its
            // yes/no page route through this step's next map.
            case "nextContext":
                flipper.setDisplayedChild(PAGE_YESNO);
                ArrayList <String> context = getStepContext();
                if (context.size() > 0)
                  fillYesNo();
                else
                    gotoStep(new Result());  // Skip this step when no context is left
                break;
            // No page switch: the moment dialog opens over the current page, and its result
            // listener advances the journey.
            case "moment":
                stepMoment();
                break;

            case "yesNo":
                flipper.setDisplayedChild(PAGE_YESNO);
                fillYesNo();
                break;
            case "scale5":
                flipper.setDisplayedChild(PAGE_SCALE);
                fillScale();
                break;
            case "costs":
                flipper.setDisplayedChild(PAGE_COSTS);
                fillCosts();
                break;
            case "multipleSelect":
            case "multipleChoice":
                flipper.setDisplayedChild(PAGE_MULTIPLECHOICE);
                fillMultipleChoice();
                break;
            case "singleChoice":
                flipper.setDisplayedChild(PAGE_SINGLECHOICE);
                fillSingleChoice();
                break;
            case "context":
                flipper.setDisplayedChild(PAGE_SINGLECHOICE);
                fillContext();
                break;
            case "userAnswer":
                flipper.setDisplayedChild(PAGE_USERANSWER);
                fillUserAnswer();
                break;
            case "message":
                flipper.setDisplayedChild(PAGE_MESSAGE);
                fillMessage();
                break;
            case "rating5":
                flipper.setDisplayedChild(PAGE_RATING);
                fillRating();
                break;
            // An unrecognised type changes nothing on screen, although the step was already saved
            // as current.
            default:
                break;
        }
    }
    void stepMoment(){
        showMomentDialog(currentStep.getStage(),currentStep.getQuestion());
    }

    /**
     * Builds one checkbox per choice, plus checkboxes typed into the "other" field, and on next
     * collects the text of every checked box into one Result. Answers follow child order, defined
     * choices first, so with "B" and "C" checked the route key is "B".
     */
    void fillMultipleChoice()
    {
        final Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        final int textStyle = R.style.Theme_JourneyMap_NoActionBar;
        final NestedScrollView list_scrollview = root
                .findViewById(R.id.list_scrollview);
        final FrameLayout multiplechoice = root
                .findViewById(R.id.multiplechoice);

        TextView t = multiplechoice.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = multiplechoice.findViewById(R.id.question);
        q.setText(currentStep.getQuestion());


        LinearLayout hasOther =  multiplechoice
                .findViewById(R.id.hasOther);
        if (currentStep.hasOther){
            hasOther.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE, so the "other" row keeps its space in the layout.
            hasOther.setVisibility(View.INVISIBLE);
        }
        final Typeface font = ResourcesCompat.getFont(getContext(), R.font.sourcesanspro);
        final LinearLayout cbContainer = multiplechoice
                .findViewById(R.id.cbContainer);

        // The same container is reused by every multiple-choice step; without clearing, the
        // previous step's boxes would remain and be counted.
        cbContainer.removeAllViews();
        for (String val :  currentStep.getChoices()){
            AppCompatCheckBox cb =
                    getActivity().getLayoutInflater().inflate(R.layout.base_checkbox_object, null, false)
                    .findViewById(R.id.cb);
                cb.setText(val);
                if (cbContainer != null) {
                    cbContainer.addView(cb);
                }
        }

        Button next2Buton = multiplechoice
                .findViewById(R.id.cb_nextButton);

        next2Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentStep.getSelections().clear();
                        for (int i=0; i< cbContainer.getChildCount(); i++){
                            View cb = cbContainer.getChildAt(i);
                            if (cb instanceof  CheckBox && ((CheckBox) cb).isChecked()) {
                                String txt = (String) ((CheckBox) cb).getText();
                                 // Do NOT add other blank
                                if (txt != null && txt.length() > 0)
                                    answer.getAnswers().add(txt);
                                Log.d(TAG, "checkbox checked addiung = " + ((CheckBox) cb).getText());
                            }
                        }
                        // Added to the journey before routing, so the save inside gotoStep
                        // includes this answer.
                        journey.getAnswers().add(answer);
                        gotoStep(answer);
                    }
                });

        final EditText entryText = multiplechoice.findViewById(R.id.entryText);

        // The entry field and its checkbox belong to the shared page, so they are reset for each
        // step.
        entryText.setText("");
        CheckBox cbAddEntrt = multiplechoice.findViewById(R.id.entryTextCheckbox);
        cbAddEntrt.setChecked(false);

        entryText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action adds an entry. The new box starts checked, so it counts
                // unless unticked, and blank text is ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        String val = entryText.getText().toString();
                        if (val != null && val.length() > 0) {
                            CheckBox cb = new CheckBox(new ContextThemeWrapper(getActivity(), textStyle));
                            cb.setText(val);
                            cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            cb.setChecked(true);

                            cb.setTypeface(font);
                            if (cbContainer != null) {
                                cbContainer.addView(cb);
                                cbContainer.invalidate();
                                // Scrolls to the bottom so the newly added box is visible.
                                list_scrollview.scrollTo(0, list_scrollview.getBottom());
                            }
                            entryText.setText("");
                            hideSoftKeyBoard();

                        }
                    }catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Collects free-text answers as tappable chips inside a ConstraintLayout laid out by a Flow
     * helper. Entries come from the keyboard or from the add-entry dialog, and on next every chip
     * still visible becomes one answer, in child order.
     */
    void fillUserAnswer() {
        Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        final FrameLayout frame = root
                .findViewById(R.id.useranswer);

        TextView t = frame.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = frame.findViewById(R.id.question);
        q.setText(currentStep.getQuestion());

        final EditText entryText = frame.findViewById(R.id.entryText);
        final ConstraintLayout cluser =  frame.findViewById(R.id.cluser);
      final Flow flow =  frame.findViewById(R.id.flow);
        // Clear what may be in there
        try {
            // Keeps the child at index 0 and removes the rest from the end down, so the indexes
            // still to be visited do not shift; with 4 children it removes 3, 2 and 1.
            if (cluser.getChildCount() > 1) {
                for (int i = cluser.getChildCount() -1; i >0; i--) {
                    cluser.removeView(cluser.getChildAt(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        entryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next, Done and Previous each turn the typed text into a chip; empty text still
                // yields a chip with empty text, which counts as an answer.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    Log.d(TAG, "user enteresed " + entryText.getText().toString());
                    View view1 = getActivity().getLayoutInflater().inflate(R.layout.basetext_x_object, null, false);
                    TextView tb = view1.findViewById(R.id.tb);
                    tb.setText(entryText.getText().toString());
                    tb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "tapped  " + ((TextView) v).getText().toString());
                            // Tapping hides the chip instead of removing it; the next button
                            // counts only VISIBLE TextViews, so hidden chips drop out of the
                            // answer.
                            v.setVisibility(View.GONE);
                        }
                    });
                    entryText.setText("");
                    // Flow places views by id, so each chip gets a generated id appended to a copy
                    // of the referenced ids one slot longer: [a, b] becomes [a, b, new].
                    tb.setId(View.generateViewId());
                    Log.d(TAG, "tb.getId() = " + tb.getId());
                    int [] ids = flow.getReferencedIds();
                    int [] newIDs = new int[ids.length+1];
                    for (int x=0; x < ids.length; x++) {
                        newIDs[x] = ids[x];
                    }
                    newIDs[ids.length] = tb.getId();
                    flow.setReferencedIds(newIDs);

                    // The next-button loop inspects cluser's direct children, so this entry counts
                    // only when the inflated root is itself a TextView.
                    cluser.addView(view1);
                    return true;
                }
                return false;
            }
        });

        Button additionButton = frame.findViewById(R.id.addEntryButton);


        // Opens AddEntryDialogFragment and turns a returned "newEntry" string into a chip, just as
        // keyboard entries are handled.
        additionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                AddEntryDialogFragment newFragment = AddEntryDialogFragment.newInstance(
                        "Enter Text", "");

                final String requestKey = "requestKey";
                // This listener is bound to the activity's lifecycle rather than this fragment's,
                // and it replaces any other "requestKey" listener set on this child manager,
                // including the moment listener.
                getChildFragmentManager().setFragmentResultListener(requestKey, getActivity(),new FragmentResultListener() {
                            public void onFragmentResult(String requestKey, Bundle result) {
                                Log.d(TAG, "requestKey=" + requestKey);
                                String mresult = null;
                                try {
                                    if (result != null) {
                                        mresult = result.getString("newEntry", null);
                                    }
                                    if (mresult != null) {
                                        View view1 = getActivity().getLayoutInflater().inflate(R.layout.basetext_x_object, null, false);
                                        TextView tb = view1.findViewById(R.id.tb);
                                        tb.setText(mresult);
                                        tb.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.d(TAG, "tapped  " + ((TextView) v).getText().toString());
                                                v.setVisibility(View.GONE);
                                            }
                                        });

                                        tb.setId(View.generateViewId());
                                        Log.d(TAG, "tb.getId() = " + tb.getId());
                                        int [] ids = flow.getReferencedIds();
                                        int [] newIDs = new int[ids.length+1];
                                        for (int x=0; x < ids.length; x++) {
                                            newIDs[x] = ids[x];
                                        }
                                        newIDs[ids.length] = tb.getId();
                                        flow.setReferencedIds(newIDs);

                                        cluser.addView(view1);

                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                );

                newFragment.show(ft, "dialog");

            }
        });


        Button next2Buton = frame
                .findViewById(R.id.ua_nextButton);
        next2Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Visible TextView children in child order become the answers, so the
                        // first visible chip is the route key.
                        for (int i = 0; i < cluser.getChildCount(); i++) {
                            View tv = cluser.getChildAt(i);
                            if (tv instanceof TextView && tv.getVisibility() == View.VISIBLE) {
                                Log.d(TAG, "tapped still counts  " + ((TextView) tv).getText().toString());
                                answer.getAnswers().add(((TextView) tv).getText().toString());
                            }
                        }
                        journey.getAnswers().add(answer);
                        gotoStep(answer);
                    }
                });


    }

    /**
     * Opens AddEntryDialogFragment with the given stage and question; registering under
     * "requestKey" replaces any listener that showMomentDialog or the add-entry button set on this
     * child manager.
     */
    void  showAddEntry(String mstage, String mquestion, Flow flow) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AddEntryDialogFragment newFragment = AddEntryDialogFragment.newInstance(
                mstage, mquestion);

        final String requestKey = "requestKey";
        getChildFragmentManager().setFragmentResultListener(requestKey, this,new FragmentResultListener() {
                    public void onFragmentResult(String requestKey, Bundle result) {
                        String mresult = null;
                        try {
                            if (result != null) {

                                mresult = result.getString("Result", null);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }


                    }
                }
        );

        newFragment.show(ft, "dialog");
    }
    /**
     * Shows a text-only step. Next adds nothing to the journey and passes an empty Result, so
     * routing always follows DEFAULT.
     */
    void fillMessage() {
        final Result answer = new Result(currentStep);
        answer.setContext(answerContext);

        final FrameLayout frame = root
                .findViewById(R.id.message);

        TextView t = frame.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = frame.findViewById(R.id.question);
        // The regex matches a literal backslash followed by n, so a stored "Line one\nLine two"
        // with those two characters is shown on two lines.
        q.setText(currentStep.getQuestion().replaceAll("\\\\n", "\n"));

        Button messageButton = frame.findViewById(R.id.msg_nextButton);


        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoStep(answer);
            }
        });

    }
    /**
     * Records the RatingBar value as text, so 3.5 stars gives "3.5" and an untouched bar gives
     * "0.0"; that string is the key looked up in the next map.
     */
    void fillRating() {
        final Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        final FrameLayout ratingroot = root
                .findViewById(R.id.ratingroot);

        TextView t = ratingroot.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = ratingroot.findViewById(R.id.question);
        q.setText(currentStep.getQuestion().replaceAll("\\\\n", "\n"));
        final RatingBar ratingBar = ratingroot.findViewById(R.id.rating);
        // The bar is shared by all rating steps, so it is reset for each one.
        ratingBar.setRating(0);
        Button next2Buton = ratingroot
                .findViewById(R.id.rat_nextButton);
        next2Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Rating is :" + ratingBar.getRating());
                        answer.getAnswers().add(ratingBar.getRating()+"");
                        journey.getAnswers().add(answer);
                        gotoStep(answer);
                    }
                });

    }

    /**
     * Shows five tappable cells with end labels taken from the first two choices. The cells share
     * scaleListener, which stores the tapped cell's text in lastRating for the next button.
     */
    void fillScale()
    {
        final Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        final FrameLayout scaleroot = root
                .findViewById(R.id.scaleroot);

        TextView t = scaleroot.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = scaleroot.findViewById(R.id.question);
        TextView scale_left = scaleroot.findViewById(R.id.scale_left);
        TextView scale_right = scaleroot.findViewById(R.id.scale_right);
        // With fewer than two choices, get throws IndexOutOfBoundsException; it is caught, and the
        // labels keep whatever text they already had.
        try {
            scale_left.setText(currentStep.getChoices().get(0));
            scale_right.setText(currentStep.getChoices().get(1));
        }catch (Exception e)  {
            e.printStackTrace();
        }
        q.setText(currentStep.getQuestion().replaceAll("\\\\n", "\n"));
        scale_1 = scaleroot.findViewById(R.id.scale_1);
        scale_2 = scaleroot.findViewById(R.id.scale_2);
        scale_3 = scaleroot.findViewById(R.id.scale_3);
        scale_4 = scaleroot.findViewById(R.id.scale_4);
        scale_5 = scaleroot.findViewById(R.id.scale_5);
        scale_1.setOnClickListener(scaleListener);
        scale_2.setOnClickListener(scaleListener);
        scale_3.setOnClickListener(scaleListener);
        scale_4.setOnClickListener(scaleListener);
        scale_5.setOnClickListener(scaleListener);
        // Clears the highlight left by a previous scale step, matching the reset of lastRating
        // below.
        scale_1.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_2.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_3.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_4.setBackgroundColor(getResources().getColor(R.color.Transparent));
        scale_5.setBackgroundColor(getResources().getColor(R.color.Transparent));
        lastRating = null;
        Button next2Buton = scaleroot
                .findViewById(R.id.scale_nextButton);
        next2Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // lastRating is the text of the cell tapped last on this page, as stored
                        // by scaleListener. With none tapped, no answer is recorded and the
                        // empty Result routes along DEFAULT.
                        if (lastRating != null) {
                            answer.getAnswers().add(lastRating);
                            journey.getAnswers().add(answer);
                        }
                        gotoStep(answer);
                    }
                });

    }
    /**
     * Shows a yes/no step using the CircleGroup control. The next button stays disabled until a
     * value is circled, then records getValue() as the single answer and route key.
     */
    void fillYesNo()
    {
        final Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        final FrameLayout yesno = root
                .findViewById(R.id.yesno);

        final Button yn_nextButton = yesno
                    .findViewById(R.id.yn_nextButton);
            TextView t = yesno.findViewById(R.id.title);
            t.setText(currentStep.getStage());
            TextView q = yesno.findViewById(R.id.question);
            q.setText(currentStep.getQuestion());

            final CircleGroup yesnochoice = yesno.findViewById(R.id.yesnochoice);
            // The control is shared by every yes/no and nextContext page, so a circle from the
            // previous step is cleared here.
            yesnochoice.reset();
            yesnochoice.setCustomEventListener(new CircleGroup.OnCustomEventListener() {
                @Override
                public void onCircled(String circledValue) {
                   yn_nextButton.setEnabled(true);
                }
                @Override
                public void onCleared(String clearedValue) {
                }
            });
          yn_nextButton.setEnabled(false);
          yn_nextButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String selected = yesnochoice.getValue();
                            answer.getAnswers().add (selected);
                            journey.getAnswers().add(answer);
                            Log.d(TAG, "YesNo chose " + selected);
                            gotoStep(answer);
                        }
                    });


    }
    /**
     * Radio-button form of the yes/no page: it adds "Yes" and/or "No" for the checked radios, and
     * with neither checked the empty Result routes along DEFAULT. No context is attached to this
     * Result.
     */
    void fillYesNoRADIO(){
        final Result answer = new Result(currentStep);
        final FrameLayout yesno = root
                .findViewById(R.id.yesno);

        TextView t = yesno.findViewById(R.id.title);
            t.setText(currentStep.getStage());
            TextView q = yesno.findViewById(R.id.question);
            q.setText(currentStep.getQuestion());

        Button yn_nextButton = yesno
                    .findViewById(R.id.yn_nextButton);

            yn_nextButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RadioButton ry = yesno.findViewById(R.id.radio_yes);
                            if (ry.isChecked())
                                answer.getAnswers().add("Yes");
                            RadioButton rn = yesno.findViewById(R.id.radio_no);
                            if (rn.isChecked())
                                answer.getAnswers().add("No");

                            journey.getAnswers().add(answer);
                            Log.d(TAG, " ");
                            gotoStep(answer);
                        }
                    });

    }
    /**
     * Offers the contexts still left from getStepContext as radio buttons. The chosen text becomes
     * answerContext for the Results of later steps and is this step's answer; because
     * getStepContext drops answered contexts, each one can be chosen once.
     */
    void fillContext(){
        Log.d(TAG, "fillSingleChoice started");


        final Result answer = new Result(currentStep);
        final FrameLayout singlechoice = root
                .findViewById(R.id.singlechoice);

        TextView t = singlechoice.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = singlechoice.findViewById(R.id.question);
        q.setText(currentStep.getQuestion());


        Typeface font = ResourcesCompat.getFont(getActivity(), R.font.sourcesanspro);
        final RadioGroup rbContainer = singlechoice
                .findViewById(R.id.rbContainer);
        rbContainer.removeAllViews();
        ArrayList<String> choices = getStepContext();
        for (String val :  choices){
            Log.d(TAG, "fillSingleChoice " + val);
            RadioButton rb = new RadioButton(new ContextThemeWrapper(getActivity(), R.style.Theme_JourneyMap_NoActionBar));
            rb.setText(val);
            rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));

            rb.setTypeface(font);
            if (rbContainer != null) {
                rbContainer.addView(rb);
            }
        }

        Button next2Buton = singlechoice
                .findViewById(R.id.cb_nextButton);


        next2Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                     // With nothing checked, getCheckedRadioButtonId returns -1 and findViewById
                     // returns null, so no answer is recorded, answerContext is unchanged, and
                     // routing follows DEFAULT.
                     final int radioId = rbContainer.getCheckedRadioButtonId();
                     RadioButton rb = singlechoice.findViewById(radioId);
                     if (rb != null){

                       answerContext = (String) rb.getText();
                       answer.setContext(answerContext);
                       answer.getAnswers().add(answerContext);

                       journey.getAnswers().add(answer);
                     }

                        gotoStep(answer);
                    }
                });



    }
    /**
     * Builds one labelled currency field per choice. On next it records one answer per choice, as
     * "choice: field text" matched by index; with choices ["Fuel", "Parking"] and an empty second
     * field, the second answer is "Parking: ".
     */
    void fillCosts(){
        Log.d(TAG, "fillCosts started");

        final ArrayList<CurrencyEditText> allCosts = new ArrayList<>();
        final Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        final FrameLayout costPage = root
                .findViewById(R.id.costs);

        TextView t = costPage.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = costPage.findViewById(R.id.question);
        q.setText(currentStep.getQuestion());


        ResourcesCompat.getFont(getActivity(), R.font.sourcesanspro);
        final LinearLayout costContainer = costPage
                .findViewById(R.id.costContainer);
        costContainer.removeAllViews();
        for (String val :  currentStep.getChoices()){
            Log.d(TAG, "fillCosts " + val);
            View view1 = getActivity().getLayoutInflater().inflate(R.layout.base_cost_object, null, false);
            TextView tb = view1.findViewById(R.id.tv);
            tb.setText(val);

            CurrencyEditText tb1 = view1.findViewById(R.id.entryCost);
            // Kept in the same order as getChoices(), since the click handler pairs them by index.
            allCosts.add(tb1);
            tb1.setCurrency(CurrencySymbols.USA);
            tb1.setDelimiter(false);
            tb1.setSpacing(false);
            tb1.setDecimals(true);
            tb1.setSeparator(".");

            if (costContainer != null) {
                costContainer.addView(view1);
            }

        }

        Button next2Buton = costPage
                .findViewById(R.id.costs_nextButton);


        next2Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Log.d(TAG, "costs_nextButton started");
                        // Reads currentStep at click time; the index pairing holds because the
                        // page is left as soon as this step routes on.
                        for (int i=0; i < currentStep.getChoices().size(); i++)
                           answer.getAnswers().add(currentStep.getChoices().get(i)+": "+ allCosts.get(i).getText().toString());

                        journey.getAnswers().add(answer);

                        gotoStep(answer);
                    }
                });


    }
    /**
     * Shows one radio button per defined choice and records the checked one's text. As in
     * fillContext, nothing checked records no answer and routes along DEFAULT.
     */
    void fillSingleChoice(){
        Log.d(TAG, "fillSingleChoice started");


        final Result answer = new Result(currentStep);
        answer.setContext(answerContext);
        final FrameLayout singlechoice = root
                .findViewById(R.id.singlechoice);

        TextView t = singlechoice.findViewById(R.id.title);
        t.setText(currentStep.getStage());
        TextView q = singlechoice.findViewById(R.id.question);
        q.setText(currentStep.getQuestion());
        Typeface font = ResourcesCompat.getFont(getActivity(), R.font.sourcesanspro);
        final RadioGroup rbContainer = singlechoice
                .findViewById(R.id.rbContainer);
        rbContainer.removeAllViews();
        for (String val :  currentStep.getChoices()){
            Log.d(TAG, "fillSingleChoice " + val);
            // No id is set; RadioGroup gives children without ids a generated one when they are
            // added, which getCheckedRadioButtonId relies on.
            RadioButton rb = new RadioButton(new ContextThemeWrapper(getActivity(), R.style.Theme_JourneyMap_NoActionBar));
            rb.setText(val);
            rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));

            rb.setTypeface(font);
            if (rbContainer != null) {
                rbContainer.addView(rb);
            }

        }

        Button next2Buton = singlechoice
                .findViewById(R.id.cb_nextButton);


        next2Buton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final int radioId = rbContainer.getCheckedRadioButtonId();
                        RadioButton rb = singlechoice.findViewById(radioId);
                        if (rb != null){


                            answer.getAnswers().add((String) rb.getText());
                            journey.getAnswers().add(answer);
                        }


                        gotoStep(answer);
                    }
                });



    }
    /**
     * Takes the answers of the last Result whose ident is S04, since later matches overwrite
     * earlier ones, then removes the first answer of every "context" Result. With S04 answers [A,
     * B, C] and B already chosen on a context step, it returns [A, C]; once every value is chosen
     * it is empty, and nextContext then skips ahead.
     */
    private ArrayList<String> getStepContext(){
         ArrayList<String> context = new ArrayList();
        for ( Result answer : journey.getAnswers()) {
            if (answer.getIdent() != null && answer.getIdent().equals("S04"))
            {
                context = new ArrayList<>(answer.getAnswers());
            }
        }
        // Remove any exclusions
        try {
            for (Result answer : journey.getAnswers()) {
                if (answer.getType().equals("context"))
                {
                    // A Result with a null type or no answers throws here; the catch keeps the
                    // removals made so far and returns the list as it stands.
                    context.remove(answer.getAnswers().get(0));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Moves the flipper to the next child by index, leaving currentStep and the journey unchanged.
     */
    void gotoNext(){
        flipper.setDisplayedChild(flipper.getDisplayedChild()+1);
    }

    /**
     * Hides the keyboard from the focused window only while an editor accepts text. A detached
     * fragment or a window with no focused view throws, and the catch leaves the keyboard alone.
     */
    private void hideSoftKeyBoard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Allows one highlighted cell at a time: all five are cleared, then the tapped one is
     * highlighted and its text becomes lastRating.
     */
    private View.OnClickListener scaleListener =   new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "clicked on moodCells " + view.getTag());
            scale_1.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_2.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_3.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_4.setBackgroundColor(getResources().getColor(R.color.Transparent));
            scale_5.setBackgroundColor(getResources().getColor(R.color.Transparent));
            view.setBackgroundColor(getResources().getColor(R.color.DeepSkyBlue));
            lastRating = ((TextView) view).getText().toString();
        }
    };

}
