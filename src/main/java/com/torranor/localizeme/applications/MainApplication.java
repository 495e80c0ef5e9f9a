/*
 * Initializes the Sugar ORM database context and the OneSignal push SDK when the application
 * process starts.
 */
package com.torranor.localizeme.applications;

import android.app.Application;

import com.onesignal.OneSignal;
import com.orm.SugarContext;

public class MainApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    SugarContext.init(this);

    OneSignal.startInit(this).init();

  }
}
