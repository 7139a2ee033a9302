/*
 * Schedules BackService to be started every 30 minutes through AlarmManager, with the first run at
 * once and RTC_WAKEUP waking the device for it. stopAlarm cancels only through the PendingIntent
 * stored by setAlarm on the same instance, so on an instance that never set the alarm it does
 * nothing.
 */
package com.obnerel.reader.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obnerel.commonsurport.MLog;

public class ServiceAlarmStart {

    private final static String TAG = ServiceAlarmStart.class.getSimpleName();

    private AlarmManager aManager;

    private PendingIntent mPendingIntent = null;

    public void setAlarm(final Context context) {
        MLog.i(TAG, "setAlarm() ");
        aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mPendingIntent = getPI(context);
        aManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                1000L * 60 * 30,//半个小时执行一次
                mPendingIntent);
    }

    private PendingIntent getPI(final Context context) {
        Intent intent = new Intent(context, BackService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and no flags let an equal intent reuse the existing PendingIntent, so
        // calling setAlarm again replaces the one alarm instead of adding another.
        PendingIntent pIntent = PendingIntent.getService(context, 0, intent, 0);
        return pIntent;
    }

    public void stopAlarm() {
        if (aManager != null && mPendingIntent!=null) {
            aManager.cancel(mPendingIntent);
        }
    }

}
