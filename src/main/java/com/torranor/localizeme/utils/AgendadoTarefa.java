/*
 * Static helpers that start and stop the two background schedulers behind periodic syncs. One is a
 * recurring Firebase JobDispatcher job that runs ExecutarTarefaProgramadaJobService; the other is
 * a GCM periodic task that runs ExecultaTarefaGcmTaskService. Both use the same tag but live in
 * separate schedulers, so each has its own cancel method: cancelAll for the job and cancelAllTasks
 * for the GCM task. Callers pass intervals in minutes, and the helpers convert them to seconds.
 */
package com.torranor.localizeme.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.util.Date;

public class AgendadoTarefa {


    private static String ALARME_APP_RAS_CORREIOS = "ALARME_APP_RAS_CORREIOS";

    /**
     * @param context    - context do aplicativo
     * @param startInit  - tempo de inicializacao do serviço em minutos
     * @param startFinal -  tempo da ultima execução do serviço em minutos
     */
    public static void initTarefa(Context context, @NonNull Integer startInit, @NonNull Integer startFinal) {

        Bundle bundle = new Bundle();
        bundle.putString("key", "valor de teste");
        Log.i("Execulta AgendadoTarefa", new Date().toString());
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // The execution window is in seconds, so startInit 15 and startFinal 30 give 900 to 1800
        // seconds. setReplaceCurrent(false) keeps an already scheduled job with this tag, so
        // calling again does not reset its window.
        Job myJob = dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(ExecutarTarefaProgramadaJobService.class)
                .setTag(ALARME_APP_RAS_CORREIOS)
                .setLifetime(2)
                .setTrigger(Trigger.executionWindow(startInit * 60, startFinal * 60))
                .setReplaceCurrent(false)
                .setConstraints(2)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setRecurring(true)
                .setExtras(bundle)
                .build();
        // mustSchedule throws when the driver cannot schedule the job, rather than returning a
        // result code.
        dispatcher.mustSchedule(myJob);
    }


    public static void cancelAll(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.cancelAll();
    }


    public static void iniciaTarefaGcmTaskService(Activity activity, Integer periodo) {
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(activity);
        // The period is given in seconds, so periodo 30 becomes 1800, with a 10 second flex before
        // each period end; setPersisted(true) keeps the task across device reboots.
        Task task = new PeriodicTask.Builder()
                .setService(ExecultaTarefaGcmTaskService.class)
                .setPeriod(periodo * 60)
                .setFlex(10)
                .setUpdateCurrent(false)
                .setTag(ALARME_APP_RAS_CORREIOS)
                .setRequiredNetwork(0)
                .setPersisted(true)
                .build();

        mGcmNetworkManager.schedule(task);
    }


    public static void cancelAllTasks(Context context) {
        GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        // Cancels every task registered for ExecultaTarefaGcmTaskService, whatever its tag.
        mGcmNetworkManager.cancelAllTasks(ExecultaTarefaGcmTaskService.class);
    }


}
