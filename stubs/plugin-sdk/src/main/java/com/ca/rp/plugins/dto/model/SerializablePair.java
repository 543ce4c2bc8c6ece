/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.io.Serializable;

/**
 * A key with its value: an id with the label shown for it.
 */
public class SerializablePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object key;
    private Object value;

    public SerializablePair() {
    }

    public SerializablePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
