/*
 * Checks the server for a newer app version and prompts the user to update. checkUpdate runs
 * getUpdateInfo on a worker thread and tests the reply. If the reply passes, showUpdateDlg builds
 * the dialog on the UI thread. Its update button calls goBrowser. The host and update URL are
 * static state that swtichHost can redirect to the second host.
 */
package com.sybera.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.json.JSONUtils;
import com.obnerel.commonsurport.util.ManifestUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SystemUitl;

import java.util.HashMap;

public class BiQuUpdateInfoGetter {
    // The system property "reader.control.host" points both control hosts at another server (tests, the README's start).
    public final static String HOST_NEW1 = System.getProperty("reader.control.host", "http://203.0.113.1:30700");
    public final static String HOST_NEW2 = System.getProperty("reader.control.host", "http://203.0.113.2:30700");
   /**
    * Starts on the first host; only swtichHost changes it.
    */
   public static String HOST_NEW = HOST_NEW1;
   public static String GO_BROWSER_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.shu.bao";
    /**
     * Built once from HOST_NEW when the class loads, so changing HOST_NEW alone does not move it;
     * swtichHost rebuilds it.
     */
    public static String BQ_UPDATE_URL = HOST_NEW + "/discuz/getUpdateInfo.action";

    /**
     * Switches only when a connection exists, and the switch is one-way: no code here moves back
     * to the first host.
     */
    public static void swtichHost(Context context) {
    	if(ConnectChecker.getInstance().isConnected(context)) {
    		MLog.d("tag", "swtichHost()");
        	HOST_NEW = HOST_NEW2;
        	BQ_UPDATE_URL = HOST_NEW + "/discuz/getUpdateInfo.action";
    	}
	}
    
    /**
     * All four tests must pass before a dialog appears. The update URL must be non-empty, and the
     * installed version code must be strictly lower than the server's. Example: with 2 installed,
     * a reply of 3 opens the dialog, but a reply of 2 does nothing.
     */
    public static void checkUpdate(final Activity activity, final String appOID) {
        // 显示提示更新和弹出更新框
        new Thread() {
            public void run() {
            	BiQuUpdate updateBean = getUpdateInfo(BQ_UPDATE_URL, appOID, activity.getApplicationContext());
            	if(updateBean != null && updateBean.resultData != null 
            			&& "Y".equalsIgnoreCase(updateBean.resultData.isUpdate)
            			&& !NullUtil.isNull(updateBean.resultData.updateurl)
            			&& PhoneParams.getAppSelfVersionCode(activity.getApplicationContext()) < updateBean.resultData.versionCode){
                	showUpdateDlg(activity, updateBean);
            	}
            };
        }.start();
    }
	
	/**
	 * Opens the fixed GO_BROWSER_URL on the UI thread and silently does nothing when offline.
	 */
	private static void goBrowser(final Activity act) {
		if(ConnectChecker.getInstance().isConnected(act.getApplicationContext())) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        SystemUitl.gotoBrowser(act, GO_BROWSER_URL);
				}
			});
		}
	}

    /**
     * Makes a blocking GET request, which is why checkUpdate calls it from a worker thread. The
     * request sends the package name, version code, version name and the UMENG_CHANNEL manifest
     * value, and the reply is parsed with JSONUtils.
     */
    public static BiQuUpdate getUpdateInfo(String url, String appOID, Context ctx) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("packageName", ctx.getPackageName());
        paramsMap.put("versionCode", "" + PhoneParams.getAppSelfVersionCode(ctx));
        paramsMap.put("versionName", "" + PhoneParams.getAppSelfVersionName(ctx));
        paramsMap.put("channel", ManifestUtil.getMetaData(ctx, "UMENG_CHANNEL"));
        final String result = HttpDoRequest.getInstance(ctx).doGetRequest(url, paramsMap);
        return JSONUtils.fromJson(result, BiQuUpdate.class);
    }

    

    public static void showUpdateDlg(final Activity activity, final BiQuUpdate updateBean) {
        if(!NullUtil.isNull(updateBean.resultData.updateurl)) {
        	// A description that is literally the text "null" is cleared, so the dialog never
        	// shows that word.
        	if(!NullUtil.isNull(updateBean.resultData.desc)&&"null".equalsIgnoreCase(updateBean.resultData.desc)) {
        		updateBean.resultData.desc = "";
        	}
        	// Called from checkUpdate's worker thread, so the dialog must be built on the UI
        	// thread.
        	activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		            // The title shows the numeric version code, for example "版本更新 V3", not the
		            // version name.
		            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity).setTitle("版本更新 V" + updateBean.resultData.versionCode);
		            // Not cancelable, so back or an outside tap cannot dismiss it; only a button
		            // can.
		            alertBuilder.setMessage(updateBean.resultData.desc).setCancelable(false)
		                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
                                    goBrowser(activity);
		                            dialog.dismiss();
		                        }
		                    });
		            
		            // A forced update gets no cancel button, leaving the update button as the only
		            // way out.
		            if(!updateBean.resultData.bForceUpdate) {
		            	alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    }
		                });
		            }
		            AlertDialog alert = alertBuilder.create();
		            alert.show();
		        }
		    }); 
        }

    }
}
