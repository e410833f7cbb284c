// Stand-in for the "Standin" channel's lifecycle observer, which hands the game activity's lifecycle to the channel's SDK: it keeps each event and writes it to the MSDK log.
package com.syrotro.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

public class StandinLifeCycleObserver implements ILifeCycle {
    public static final List<String> events = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        record("onCreate");
    }

    @Override
    public void onNewIntent(Intent intent) {
        record("onNewIntent");
    }

    @Override
    public void onStart() {
        record("onStart");
    }

    @Override
    public void onStop() {
        record("onStop");
    }

    @Override
    public void onResume() {
        record("onResume");
    }

    @Override
    public void onPause() {
        record("onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        record("onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        record("onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode);
    }

    private void record(String event) {
        events.add(event);
        MSDKLog.d("StandinLifeCycleObserver", event);
    }
}
