// Stand-in for the OneSignal push SDK (its served releases don't fit this build): starting it
// does nothing, there is no push service here.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
        }
    }
}
