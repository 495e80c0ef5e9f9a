// Stand-in for the Firebase JobDispatcher library (not served): how a failed job is retried.
package com.firebase.jobdispatcher;

public class RetryStrategy {

    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();

    private RetryStrategy() {
    }
}
