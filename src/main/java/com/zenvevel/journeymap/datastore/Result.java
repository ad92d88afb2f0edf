/*
 * Holds one step's answers, tagged with the step's ident and type when built from a Step. The
 * no-argument constructor, used for moments and by gson, leaves ident, type and context null, so a
 * saved moment reads "null [text] null".
 */
package com.zenvevel.journeymap.datastore;

import java.util.ArrayList;

/**
 * The answers given on one step, tagged with the context (place) chosen last.
 */
public class Result {
    String ident;
    String type;
    String context;
    ArrayList<String> answers = new ArrayList<>();

    public Result() {
    }

    public Result(Step step) {
        ident = step.getIdent();
        type = step.getType();
    }

    public String getIdent() {
        return ident;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }
}
