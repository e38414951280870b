/*
 * Boolean flag whose setValue notifies its java.util.Observable observers on every call, even when
 * the value does not change. isChanged compares the current value with the one given at
 * construction.
 */
package com.melvimex.ggwin.utils;

import java.util.Observable;

public class ObservableFlag extends Observable {
    public ObservableFlag(boolean flag) {
        value = flag;
        initialValue = flag;
    }

    public boolean isChanged() {
        return initialValue != value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean nvalue) {
        value = nvalue;
        setChanged();
        notifyObservers();
    }

    private boolean value;
    private boolean initialValue;
}
