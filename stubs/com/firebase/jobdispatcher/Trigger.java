// Stand-in for the Firebase JobDispatcher library (not served): when a job may run, in seconds.
package com.firebase.jobdispatcher;

public class Trigger {

    private Trigger() {
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
