// Stand-in for Google Play services' GCM Network Manager (not served): the task being run.
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }
}
