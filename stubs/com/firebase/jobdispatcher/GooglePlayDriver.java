// Stand-in for the Firebase JobDispatcher library (not served): the driver that hands jobs to
// Google Play services, a host that is not here.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    public GooglePlayDriver(Context context) {
    }
}
