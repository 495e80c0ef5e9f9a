// Stand-in for Google Play services' GCM Network Manager (not served): a task as it was built.
package com.google.android.gms.gcm;

public abstract class Task {

    final String tag;
    final String serviceName;
    final boolean updateCurrent;

    Task(String tag, Class<? extends GcmTaskService> service, boolean updateCurrent) {
        this.tag = tag;
        this.serviceName = service.getName();
        this.updateCurrent = updateCurrent;
    }
}
