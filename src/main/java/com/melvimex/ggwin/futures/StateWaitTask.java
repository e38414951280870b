/*
 * Waits until an ObservableFlag holds an expected value or a deadline passes, and returns whether
 * that value was reached. Registering in the constructor means a notification arriving between
 * construction and call still counts.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.utils.ObservableFlag;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

public class StateWaitTask implements Callable<Boolean>, Observer {

    private final ObservableFlag observable;
    private final boolean expected;
    private boolean waiting = true;
    private final long deadline;

    public StateWaitTask(ObservableFlag observable, boolean expected, long timeoutMillis) {
        this.observable = observable;
        this.observable.addObserver(this);
        this.expected = expected;
        this.deadline = System.currentTimeMillis() + timeoutMillis;
    }

    @Override
    public Boolean call() throws InterruptedException {
        // Checked every 10 ms; with expected true, a 2000 ms timeout and the flag staying false,
        // the loop ends after about 2000 ms and call returns false.
        while (System.currentTimeMillis() < this.deadline && this.waiting && this.observable.getValue() != this.expected) {
			Thread.sleep(10);
        }
        this.observable.deleteObserver(this);
        return !this.waiting || this.observable.getValue() == this.expected;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (this.observable.getValue() == this.expected) {
	        this.waiting = false;
        }
    }
}
