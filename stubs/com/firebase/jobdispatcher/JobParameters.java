// Stand-in for the Firebase JobDispatcher library (not served): what the host tells the service
// about the job it runs.
package com.firebase.jobdispatcher;

public interface JobParameters {

    String getTag();
}
