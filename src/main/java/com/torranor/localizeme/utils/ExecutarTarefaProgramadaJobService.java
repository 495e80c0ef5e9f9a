/*
 * JobDispatcher service that, on each scheduled run, starts AtualizaEncomendaApiTask with
 * execute() and reports the job done at once.
 */
package com.torranor.localizeme.utils;

import android.util.Log;

import com.torranor.localizeme.asynctask.AtualizaEncomendaApiTask;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.Date;

public class ExecutarTarefaProgramadaJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("Execulta Tarefa", new Date().toString());
        new AtualizaEncomendaApiTask(this).execute();
        // Returning false tells the dispatcher that no work is still running, so the job ends
        // whether or not the task has finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
