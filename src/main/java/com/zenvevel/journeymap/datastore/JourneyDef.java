package com.zenvevel.journeymap.datastore;

import java.util.HashMap;

/**
 * The definition of a journey (the document JourneyDefs/EssentialErrand): its steps by step ID.
 */
public class JourneyDef {
    String journeyType;
    String version;
    HashMap<String, Step> steps = new HashMap<>();

    public String getJourneyType() {
        return journeyType;
    }

    public String getVersion() {
        return version;
    }

    public HashMap<String, Step> getSteps() {
        return steps;
    }
}
