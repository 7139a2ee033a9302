/*
 * Runs on the UI thread with the outcome of an invite-code request and shows a matching toast:
 * success, already-used code, server error with its message, or network error.
 */
package com.obnerel.reader.ui;

import android.app.Activity;

import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RNewResult;
import com.obnerel.reader.util.MErrorCode;
import com.obnerel.reader.util.MyConstants;

class InputParentIdResultRunnable implements Runnable {

    private final RNewResult result;
    private final Activity activity;

    InputParentIdResultRunnable(RNewResult result, Activity activity) {
        this.result = result;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null result stands for a failed request, and gets the network-error message.
        if (result != null) {
            if (result.resultStatus) {
                UIUtil.showToast(activity, "成功");
                // Only the shelf screen refreshes its score; any other activity just sees the
                // toast.
                if (activity instanceof ActYsShelf) {
                    ((ActYsShelf) activity).refreshNetScore();
                }
            } else if (MErrorCode.ERROR_HAD_PARENT_ID.equalsIgnoreCase(result.errorCode)) {
                UIUtil.showToast(activity, "失败,您已填写过邀请码！");
            } else {
                UIUtil.showToast(activity, "系统错误！" + result.errorMessage);
            }
        } else {
            UIUtil.showToast(activity, MyConstants.NET_ERROR);
        }
    }

}
