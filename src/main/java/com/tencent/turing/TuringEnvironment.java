/*
 * Holds the shared objects of one environment. The application context, a value store, a model
 * loader and a job runner are built at construction, while the reporter and analyzer are set
 * later. The job defaults to one with a fresh TuringSMIConfig when none is given. Several getters
 * are aliases that return the same field.
 */
package com.tencent.turing;

import android.content.Context;

import com.tencent.turingsmi.sdk.TuringSMIConfig;
import com.tencent.turingsmi.sdk.TuringSMIJob;

public class TuringEnvironment {

    private Context mAppContext ;
    private ValueStore mValue;
    private Reporter reporter;
    private Analyzer analyzer;
    private ModelLoader loader;
    private JobRunner runner;
    private TuringSMIJob job;

    public TuringEnvironment(Context context, TuringSMIJob job) {

        // Stores the application context of the given context; a null context is stored as null.
        this.mAppContext = context != null ? context.getApplicationContext() : context;
        this.mValue = new ValueStore();
        // The loader and runner receive this before setJob runs, so getJob() returns null if they
        // call it while they are being constructed.
        this.loader = new ModelLoader(this);
        this.runner = new JobRunner(this);
        setJob(job);
    }

    private void setJob(TuringSMIJob job) {
        this.job = job;
        if(this.job == null){
            this.job = new TuringSMIJob.Builder().setTuringSMIConfig(new TuringSMIConfig()).build();
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Analyzer getAnalyzer(){
        return analyzer;
    }

    /**
     * Null until setReporter is called; getExceptionHandler returns the same object.
     */
    public Reporter getReporter(){
        return reporter;
    }

    public ModelLoader getLoader(){
        return loader;
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    public ValueStore getValueStore(){
        return mValue;
    }

    public ValueStore getStorage(){
        return mValue;
    }

    public JobRunner getTaskExecutor(){
        return runner;
    }

    public Reporter getExceptionHandler(){
        return reporter;
    }

    public JobRunner getRunner(){
        return runner;
    }

    public TuringSMIJob getJob() {
        return job;
    }
}
