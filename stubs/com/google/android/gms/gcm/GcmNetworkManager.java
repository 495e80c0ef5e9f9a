// Stand-in for Google Play services' GCM Network Manager (not served), a scheduler of the host:
// it keeps what was scheduled, one task per tag, and cancels it; it runs nothing by itself.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GcmNetworkManager {

    private static final GcmNetworkManager INSTANCE = new GcmNetworkManager();
    private final Map<String, Task> tasks = new LinkedHashMap<>();

    public static GcmNetworkManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void schedule(Task task) {
        if (task.updateCurrent || !tasks.containsKey(task.tag)) {
            tasks.put(task.tag, task);
        }
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        for (Task task : getScheduledTasks()) {
            if (task.serviceName.equals(service.getName())) {
                tasks.remove(task.tag);
            }
        }
    }

    /** What is scheduled now, as the host would run it. */
    public synchronized List<Task> getScheduledTasks() {
        return new ArrayList<>(tasks.values());
    }
}
