package com.zenvevel.journeymap.datastore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One step of a journey definition. next maps an answer, or "DEFAULT", to the ID of the step that
 * follows.
 */
public class Step {
    String ident;
    String type;
    String stage;
    String question;
    ArrayList<String> choices = new ArrayList<>();
    HashMap<String, String> next = new HashMap<>();
    public boolean hasOther;
    ArrayList<String> selections = new ArrayList<>();

    public String getIdent() {
        return ident;
    }

    public String getType() {
        return type;
    }

    public String getStage() {
        return stage;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public HashMap<String, String> getNext() {
        return next;
    }

    public ArrayList<String> getSelections() {
        return selections;
    }
}
