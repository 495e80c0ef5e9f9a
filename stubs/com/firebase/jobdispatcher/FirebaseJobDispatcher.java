// Stand-in for the Firebase JobDispatcher library (not served), a scheduler of the host: it keeps
// what was scheduled, one job per tag, and cancels it; it runs nothing by itself.
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseJobDispatcher {

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        synchronized (JOBS) {
            if (job.replaceCurrent || !JOBS.containsKey(job.getTag())) {
                JOBS.put(job.getTag(), job);
            }
        }
    }

    public void cancelAll() {
        synchronized (JOBS) {
            JOBS.clear();
        }
    }

    /** What is scheduled now, as the host would run it. */
    public static List<Job> getScheduledJobs() {
        synchronized (JOBS) {
            return new ArrayList<>(JOBS.values());
        }
    }
}
