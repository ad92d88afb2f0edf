/*
 * Drives the travel screen through MainActivity under Robolectric. Each test checks what the pages
 * show and what ends up in the JourneyResults collection of FirebaseFirestore.getInstance().
 * launch and resume start the activity; resume first stores a journey and passes its ID. view,
 * text and tap work only on the page the fragment's flipper shows, and click idles the main looper
 * so saves and page changes finish. savedAnswers reads the stored answers back as "ident answers
 * context" strings. The tests read the fragment's documentId, currentStep, journey, flipper and
 * root fields directly.
 */
package com.zenvevel.journeymap.ui.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.zenvevel.journeymap.MainActivity;
import com.zenvevel.journeymap.R;
import com.zenvevel.journeymap.datastore.Journey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The jobs of the travel screen, run as a user runs them: MainActivity with the stubs' store. */
@RunWith(RobolectricTestRunner.class)
public class TravelFragmentTest {
    MainActivity activity;
    /**
     * Set by launch only when a TravelFragment is shown, so after a launch that lands on
     * StartFragment it still holds the fragment from the earlier launch.
     */
    TravelFragment fragment;

    @Test
    public void newJourneyNamePageLeadsToS01() {
        // An Intent with no "DocumentId" gives a null ID, which opens a new journey on its name
        // page.
        launch(new Intent());
        EditText name = view(R.id.experience_name);
        assertEquals("Errand - " + DateFormat.getDateInstance().format(new Date()), name.getText().toString());
        assertTrue(view(R.id.next1Button).isEnabled());

        name.setText("Bank run");
        // No idle: S01 is answered before the first save's write answers.
        view(R.id.next1Button).performClick();
        // Read right after the click, before any idling, then compared after S01's save: both
        // saves must land in the same document, not in a second new one.
        String id = fragment.documentId;
        assertEquals("Bank run", activity.getSupportActionBar().getTitle());
        assertEquals("Did you plan this errand ahead?", text(R.id.question));
        tap("No");
        click(R.id.yn_nextButton);
        assertEquals(id, fragment.documentId);
        assertEquals(List.of("S01 [No] null"), savedAnswers(id));
        Map<String, Object> saved = saved(id);
        // The journey's type, version and uid are set when it is first saved, as the definition
        // and the signed-in user give them.
        assertEquals("EssentialErrand", saved.get("journeyType"));
        assertEquals("1", saved.get("version"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), saved.get("uid"));
        assertNotNull(saved.get("startTime"));
    }

    @Test
    public void walksEveryStepTypeToDone() {
        launch(new Intent());
        click(R.id.next1Button);
        tap("Yes");
        click(R.id.yn_nextButton);
        tap("Car");
        click(R.id.cb_nextButton);
        // The moment step opens a dialog; its saved Result has no ident or context, hence "null
        // [Roadworks] null" below.
        saveMoment("Roadworks");
        tap("Work");
        EditText other = view(R.id.entryText);
        other.setText("Gym");
        // Typing a place and pressing Done adds it beside the tapped one, so S04's answer becomes
        // [Work, Gym].
        other.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(R.id.cb_nextButton);
        assertEquals(List.of("Work", "Gym"), offeredPlaces());
        tap("Work");
        click(R.id.cb_nextButton);
        EditText fuel = view(R.id.entryCost);
        // Keys go in one at a time, as a keyboard sends them, so the amount field formats "1250"
        // as "$12.50", seen in S06's answer.
        for (String key : new String[] {"1", "2", "5", "0"}) {
            fuel.append(key);
        }
        click(R.id.costs_nextButton);
        ((RatingBar) view(R.id.rating)).setRating(4);
        click(R.id.rat_nextButton);
        tap("Yes");
        click(R.id.yn_nextButton);
        // Work has had its own S05 result, so only Gym is offered on the second pass.
        assertEquals(List.of("Gym"), offeredPlaces());
        tap("Gym");
        click(R.id.cb_nextButton);
        // Leaving costs and the rating untouched still saves them, as empty costs and a 0.0
        // rating.
        click(R.id.costs_nextButton);
        click(R.id.rat_nextButton);
        // No place is left, so S08 passes along DEFAULT to S09.
        assertEquals("Calm", text(R.id.scale_left));
        tap("4");
        click(R.id.scale_nextButton);
        tap("Traffic");
        click(R.id.cb_nextButton);
        EditText entry = view(R.id.entryText);
        entry.setText("Post office");
        entry.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        click(R.id.ua_nextButton);
        assertEquals("Your errand is saved.\nSafe travels!", text(R.id.question));
        String id = fragment.documentId;
        // Finishing marks the journey "DONE", sets endTime and shows StartFragment.
        click(R.id.msg_nextButton);

        assertEquals(List.of("S01 [Yes] null", "S02 [Car] null", "null [Roadworks] null",
                "S04 [Work, Gym] null", "S05 [Work] Work", "S06 [Fuel: $12.50, Parking: , Purchases: ] Work",
                "S07 [4.0] Work", "S08 [Yes] Work", "S05 [Gym] Gym", "S06 [Fuel: , Parking: , Purchases: ] Gym",
                "S07 [0.0] Gym", "S09 [4] Gym", "S10 [Traffic] Gym", "S11 [Post office] Gym"), savedAnswers(id));
        assertEquals("DONE", saved(id).get("currentStep"));
        assertNotNull(saved(id).get("endTime"));
        Fragment start = shown();
        assertTrue(start instanceof MainActivity.StartFragment);
        start.getView().performClick();
        // The start button commits a fragment transaction, which only runs once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (TravelFragment) shown();
        assertTrue(view(R.id.next1Button).isEnabled());
    }

    @Test
    public void yesNoPageRecordsTheCircledOption() {
        launch(new Intent());
        click(R.id.next1Button);
        assertFalse(view(R.id.yn_nextButton).isEnabled());
        View yes = tap("Yes");
        assertTrue(view(R.id.yn_nextButton).isEnabled());
        View no = tap("No");
        assertNull(yes.getBackground());
        assertNotNull(no.getBackground());
        click(R.id.yn_nextButton);
        // No at S01 skips S02 and goes straight to S03, unlike the Yes path.
        assertEquals("S03", fragment.currentStep.getIdent());
        assertEquals(List.of("S01 [No] null"), savedAnswers(fragment.documentId));
    }

    @Test
    public void scaleLeftUntappedRecordsNoAnswer() {
        // Resumes at S09 with no answers. Passing the scale untapped stores nothing, yet the
        // journey still moves on to S10.
        String id = resume("{\"currentStep\":\"S09\"}");
        click(R.id.scale_nextButton);
        assertEquals("S10", fragment.currentStep.getIdent());
        assertEquals(List.of(), savedAnswers(id));
    }

    @Test
    public void momentStepShowsItsQuestionAndCancelMovesOn() {
        launch(new Intent());
        click(R.id.next1Button);
        tap("No");
        click(R.id.yn_nextButton);
        View dialog = dialog();
        assertEquals("On the way", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Anything worth noting on the way?",
                ((TextView) dialog.findViewById(R.id.question)).getText().toString());
        dialog.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Which places did the errand take you to?", text(R.id.question));
        assertEquals(1, fragment.journey.getAnswers().size());
    }

    @Test
    public void momentFromTheButtonKeepsTheCurrentPage() {
        launch(new Intent());
        fragment.root.findViewById(R.id.moment_fab).performClick();
        assertEquals("Moment", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        saveMoment("Forgot the list");
        assertEquals(0, fragment.flipper.getDisplayedChild());

        click(R.id.next1Button);
        assertEquals(List.of("null [Forgot the list] null"), savedAnswers(fragment.documentId));
        fragment.root.findViewById(R.id.moment_fab).performClick();
        saveMoment("Raining");
        // A moment taken on S01's page leaves the step unchanged. It is stored second, after the
        // moment from the name page, since S01 has no answer yet.
        assertEquals("S01", fragment.currentStep.getIdent());
        assertEquals(List.of("Raining"), fragment.journey.getAnswers().get(1).getAnswers());
    }

    @Test
    public void userAnswerCollectsTheChipsStillShown() {
        // At S11, "Bank" is added as a chip. The first dialog's OK is pressed with its preset
        // text, and the second adds "Post". Tapping "Bank" then removes it, so only the chips
        // still shown are saved.
        String id = resume("{\"currentStep\":\"S11\"}");
        EditText entry = view(R.id.entryText);
        entry.setText("Bank");
        entry.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        click(R.id.addEntryButton);
        assertEquals("Enter Text", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        dialog().findViewById(R.id.okButton).performClick();
        click(R.id.addEntryButton);
        ((EditText) dialog().findViewById(R.id.entryText)).setText("Post");
        dialog().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap("Bank");
        click(R.id.ua_nextButton);
        assertEquals(List.of("S11 [Post] null"), savedAnswers(id));
    }

    @Test
    public void visitingAPlaceKeepsItInTheS04Answer() {
        // Places chosen at S04 are Home, Work and School, and Work already has an S05 result. Yes
        // at S08 offers only the others, while S04's stored answer keeps all three.
        String id = resume("{\"currentStep\":\"S08\",\"answers\":["
                + "{\"ident\":\"S04\",\"type\":\"multipleChoice\",\"answers\":[\"Home\",\"Work\",\"School\"]},"
                + "{\"ident\":\"S05\",\"type\":\"context\",\"answers\":[\"Work\"]}]}");
        tap("Yes");
        click(R.id.yn_nextButton);
        assertEquals(List.of("Home", "School"), offeredPlaces());
        assertEquals("S04 [Home, Work, School] null", savedAnswers(id).get(0));
    }

    @Test
    public void resumesASavedJourneyAtItsStep() {
        // The action bar takes the stored journeyName, and the page matches the stored step.
        resume("{\"journeyName\":\"Old errand\",\"currentStep\":\"S02\"}");
        assertEquals("Old errand", activity.getSupportActionBar().getTitle());
        assertEquals("How did you travel?", text(R.id.question));

        // A journey stored as "DONE" opens straight onto StartFragment and gets an endTime.
        String id = resume("{\"currentStep\":\"DONE\"}");
        assertTrue(shown() instanceof MainActivity.StartFragment);
        assertNotNull(saved(id).get("endTime"));
    }

    void launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling lets the activity's fragment transaction run, so shown() finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        if (shown() instanceof TravelFragment) {
            fragment = (TravelFragment) shown();
        }
    }

    /** Stores a journey given as JSON, then opens it as MainActivity does with its ID. */
    String resume(String journeyJson) {
        Journey journey = new Gson().fromJson(journeyJson, Journey.class);
        // document() with no path names a new document with a generated ID.
        DocumentReference document = FirebaseFirestore.getInstance().collection("JourneyResults").document();
        document.set(journey);
        launch(new Intent().putExtra("DocumentId", document.getId()));
        return document.getId();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A view of the page shown. */
    <T extends View> T view(int id) {
        // Searching only the current flipper page keeps IDs that repeat on other pages from
        // matching.
        return fragment.flipper.getCurrentView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of the page shown whose text is text. */
    View tap(String text) {
        // find returns null when no view has the text, so a missing option fails the test here
        // with a NullPointerException.
        View found = find(fragment.flipper.getCurrentView(), text);
        found.performClick();
        return found;
    }

    View find(View view, String text) {
        // Depth first in child order, so the first matching view in layout order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    List<String> offeredPlaces() {
        RadioGroup group = view(R.id.rbContainer);
        List<String> places = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            places.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return places;
    }

    View dialog() {
        // Showing a dialog is a fragment transaction, so the looper must idle before the "dialog"
        // tag can be found among the child fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("dialog")).getView();
    }

    void saveMoment(String text) {
        ((EditText) dialog().findViewById(R.id.momentText)).setText(text);
        dialog().findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Map<String, Object> saved(String id) {
        return FirebaseFirestore.getInstance().collection("JourneyResults").document(id).get().getResult().getData();
    }

    /** The saved answers, each as "ident answers context". */
    List<String> savedAnswers(String id) {
        List<String> answers = new ArrayList<>();
        for (Map<String, Object> result : (List<Map<String, Object>>) saved(id).get("answers")) {
            // A key missing from a stored answer prints as "null", as in a moment's "null
            // [Roadworks] null".
            answers.add(result.get("ident") + " " + result.get("answers") + " " + result.get("context"));
        }
        return answers;
    }
}
