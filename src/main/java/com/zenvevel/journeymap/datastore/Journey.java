package com.zenvevel.journeymap.datastore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;

/**
 * A journey the user walks through, saved whole in the JourneyResults collection on every step.
 */
public class Journey {
    String journeyName;
    String journeyType;
    String uid;
    String version;
    Timestamp startTime;
    Timestamp endTime;
    Timestamp updateTime;
    // A step ID of the definition, or "DONE" once the journey is finished.
    String currentStep;
    ArrayList<Result> answers = new ArrayList<>();

    public String getJourneyName() {
        return journeyName;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public void setJourneyType(String journeyType) {
        this.journeyType = journeyType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public ArrayList<Result> getAnswers() {
        return answers;
    }
}
