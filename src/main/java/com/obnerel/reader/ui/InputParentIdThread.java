/*
 * Sends the invite code as a decimal string off the UI thread, then posts the result, which may be
 * null, back to the activity's UI thread.
 */
package com.obnerel.reader.ui;

import android.app.Activity;

import com.obnerel.reader.bean.RNewResult;
import com.obnerel.reader.http.NetDataUtil;

class InputParentIdThread extends Thread {

    private final int parentId;
    private final Activity activity;

    InputParentIdThread(Activity activity, int parentId) {
        this.activity = activity;
        this.parentId = parentId;
    }

    @Override
    public void run() {
        super.run();
        RNewResult rResult = NetDataUtil.inputParentCode(activity, parentId + "");
        // Toasts and view updates must happen on the UI thread, so the result is wrapped in a
        // runnable rather than handled here.
        activity.runOnUiThread(new InputParentIdResultRunnable(rResult, activity));
    }

}
