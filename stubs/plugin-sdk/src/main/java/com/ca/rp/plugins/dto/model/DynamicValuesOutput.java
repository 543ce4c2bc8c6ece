/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.util.List;

/**
 * The values offered to the user, with their count.
 */
public class DynamicValuesOutput {

    private int numOfResults;
    private List<SerializablePair> values;

    public int getNumOfResults() {
        return numOfResults;
    }

    public void setNumOfResults(int numOfResults) {
        this.numOfResults = numOfResults;
    }

    public List<SerializablePair> getValues() {
        return values;
    }

    public void setValues(List<SerializablePair> values) {
        this.values = values;
    }
}
