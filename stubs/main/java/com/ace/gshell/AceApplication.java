// Stand-in for the app-hardening shell's Application: a plain pass-through Application.
package com.ace.gshell;

import android.app.Application;

public class AceApplication extends Application {

    public AceApplication() {
    }

    public AceApplication(int i) {
    }
}
