/*
 * Adapts a shared login screen to phone-number binding for the user already stored on the device:
 * login unbinds a phone from that user id, and register binds one to it. Each request runs on a
 * new thread and posts its result to the UI thread. There it hides the progress bar and shows a
 * toast, and on success it saves the returned user info and closes.
 */
package com.obnerel.reader.ui;

import android.os.Bundle;

import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.sybera.actvity.ActLogin;

public class ActLoginChild extends ActLogin {
	RLoginInfoNew.LoginInfoNew mloginInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mloginInfo = LoginInfoUtilNew.getUserInfo(this);
		// A phone number above 1 counts as set and is shown prefilled; otherwise both fields start
		// empty.
		if(mloginInfo.phoneNum > 1){
			super.showUser(mloginInfo.phoneNum+"","");
		}else{
			super.showUser("","");
		}
	}
	
	@Override
	public void doLogin(String phoneNum,String password) {
		super.showLoginingBar();
		unbindPhone(phoneNum,password,"email");
	}

	@Override
	public void doGetVertifyCode(String user) {
	}
	
	@Override
	public void doRegister(final String phoneNum,final String password,final String email) {
		super.showRegingBar();
		bindPhoneNum(phoneNum,password);
		
	}

	private void bindPhoneNum(final String phoneNum,final String password) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				// The request is sent only when stored login info exists.
				if(mloginInfo != null){
					final RLoginInfoNew rLoginInfoNew = NetDataUtil.bindPhoneNum(ActLoginChild.this,mloginInfo.userId, phoneNum, password);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							hideReginingBar();
							if(rLoginInfoNew == null){
								UIUtil.showToast(ActLoginChild.this, "网络或服务器错误");
							}else if(rLoginInfoNew != null && rLoginInfoNew.resultStatus && rLoginInfoNew.resultData != null){			//绑定成功
								// Binding also marks the user as logged in, while the unbind path
								// below saves only the user info.
								LoginInfoUtilNew.saveLoginStates(getApplicationContext(),true);
								LoginInfoUtilNew.saveUserInfo(getApplicationContext(), rLoginInfoNew.resultData);
								UIUtil.showToast(ActLoginChild.this, "成功");
								
								finish();
							}else{
								UIUtil.showToast(ActLoginChild.this, "失败，"+rLoginInfoNew.errorMessage);
							}
						}
					});
				}
			}
		}.start();
	}
	
	private void unbindPhone(final String phoneNum,final String password,final String email) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				if(mloginInfo != null){
					final RLoginInfoNew rLoginInfoNew = NetDataUtil.unbindPhone(ActLoginChild.this,mloginInfo.userId, phoneNum, password);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							hideLoginingBar();
							if(rLoginInfoNew == null){
								UIUtil.showToast(ActLoginChild.this, "网络或服务器错误,请稍后重试！");
							}else if(rLoginInfoNew != null && rLoginInfoNew.resultStatus && rLoginInfoNew.resultData != null){			//登录成功
								UIUtil.showToast(ActLoginChild.this, "成功");
								LoginInfoUtilNew.saveUserInfo(getApplicationContext(), rLoginInfoNew.resultData);
								finish();
							}else{
								UIUtil.showToast(ActLoginChild.this, "失败，"+rLoginInfoNew.errorMessage);
							}
						}
					});
				}
			}
		}.start();
	}
}
