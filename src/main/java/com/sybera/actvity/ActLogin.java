/*
 * Login and registration screen built on one layout that holds both forms, with two tab buttons
 * switching which form is visible. onCreate inflates the layout and binds every view and click
 * listener, and a single onClick routes all clicks by view id. The login and register buttons
 * validate the trimmed field text and, only when every check passes, hand off to doLogin or
 * doRegister. A subclass supplies those two methods and doGetVertifyCode. Subclasses can also
 * drive the progress bars and prefill fields through the public show and hide methods.
 */
package com.sybera.actvity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.RegExUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.sybera.R;

public abstract class ActLogin extends Activity  implements View.OnClickListener{
	
	/********* 登陆注册相关 ********/
    private LinearLayout mLoginLayout;
    private LinearLayout mRegisterLayout;
    private Button loginTab;
    private Button registerTab;
    private Button showPassBtn;
    private ProgressBar mLoginingBar;
    private ProgressBar mRegingBar;
    /**
     * Public so subclasses can read or fill these fields directly; all are null until onCreate has
     * run initViews.
     */
    public EditText mLoginUserEdit,mLoginPassEdit,mRegUserEdit,mRegPassEdit,mRegEmailEdit;
    /********* 登陆注册相关end ********/
    
    private boolean bShowingPass=true;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initViews();
	}
    
    private void initViews(){
    	mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
        loginTab = (Button) findViewById(R.id.normal_login);
        registerTab = (Button) findViewById(R.id.mobile_login);
        mLoginUserEdit = (EditText) findViewById(R.id.login_edit_account);
        mLoginPassEdit=(EditText)findViewById(R.id.login_edit_password);
        mRegUserEdit=(EditText)findViewById(R.id.edit_user_name);
        mRegPassEdit=(EditText)findViewById(R.id.edit_psw);
        mRegEmailEdit=(EditText)findViewById(R.id.edit_email);
        showPassBtn=(Button)findViewById(R.id.show);
        mLoginingBar=(ProgressBar)findViewById(R.id.progress_login);
        mRegingBar=(ProgressBar)findViewById(R.id.progress_reg);
        
        loginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        findViewById(R.id.button_account_del).setOnClickListener(this);
        findViewById(R.id.button_pass_del).setOnClickListener(this);
        findViewById(R.id.del_user_name).setOnClickListener(this);
        findViewById(R.id.del_phone).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        showPassBtn.setOnClickListener(this);
    }
    
    public void showUser(String account) {
		mLoginUserEdit.setText(account);
	}
	
	public void showUser(String account,String password) {
		mLoginUserEdit.setText(account);
		mLoginPassEdit.setText(password);
	}
	
	public void showLoginingBar(){
		mLoginingBar.setVisibility(View.VISIBLE);
	}
	
	public void hideLoginingBar(){
		mLoginingBar.setVisibility(View.GONE);
	}
	
	public void showRegingBar(){
		mRegingBar.setVisibility(View.VISIBLE);
	}
	
	public void hideReginingBar(){
		mRegingBar.setVisibility(View.GONE);
	}

    public abstract void doLogin(String account,String pass);
    public abstract void doRegister(String account,String pass,String code);
    public abstract void doGetVertifyCode(String phoneNum);

   
   
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(R.id.normal_login==id){
			showLoginLayout();
		}else if(R.id.mobile_login==id){
			showRegLayout();
		}else if(R.id.button_account_del==id){
			mLoginUserEdit.setText("");
		}else if(R.id.button_pass_del==id){
			mLoginPassEdit.setText("");
		}else if(R.id.del_user_name==id){
			mRegUserEdit.setText("");
		}else if(R.id.del_phone==id){
			// This button clears the field that register reads as the repeated password.
			mRegEmailEdit.setText("");
		}else if(R.id.show==id){
			// Only the registration password field is toggled here; the login password field is
			// never changed.
			bShowingPass=!bShowingPass;
			if(bShowingPass){
				mRegPassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPassBtn.setText(R.string.show);
			}else{
				mRegPassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPassBtn.setText(R.string.hide);
			}
		}else if(R.id.login_btn==id){
			login();
		}else if(R.id.register_btn==id){
			register();
		}
	}
    
    private void showRegLayout() {
        mLoginLayout.setVisibility(View.GONE);
        mRegisterLayout.setVisibility(View.VISIBLE);
        loginTab.setBackgroundResource(R.drawable.login_tab_normal);
        registerTab.setBackgroundResource(R.drawable.login_tab_pressed);
    }
    
    private void showLoginLayout() {
        mLoginLayout.setVisibility(View.VISIBLE);
        mRegisterLayout.setVisibility(View.GONE);
        loginTab.setBackgroundResource(R.drawable.login_tab_pressed);
        registerTab.setBackgroundResource(R.drawable.login_tab_normal);
    }
    
    private void login(){
    	// Both values are trimmed, so leading or trailing spaces are neither validated nor passed
    	// to doLogin.
    	String account=mLoginUserEdit.getText().toString().trim();
    	String pass=mLoginPassEdit.getText().toString().trim();
    	if(NullUtil.isNull(account) ||NullUtil.isNull(pass) ){
    		UIUtil.showToast(getApplicationContext(), "帐号密码不能为空!");

    		return;
    	}
    	// The account must be a phone number as judged by RegExUtil. The empty check runs first,
    	// so each failure gets its own toast and returns before doLogin.
    	if(!RegExUtil.isPhoneNumber(account)){
    		UIUtil.showToast(getApplicationContext(), "手机号错误!");

    		return;
    	}
    	doLogin(account, pass);
    }
    
    private void register(){
    	String account=mRegUserEdit.getText().toString().trim();
    	String pass=mRegPassEdit.getText().toString().trim();
    	String code=mRegEmailEdit.getText().toString().trim();
    	if(NullUtil.isNull(account) ||NullUtil.isNull(pass) ||NullUtil.isNull(code) ){
    		UIUtil.showToast(getApplicationContext(), "所有信息不能为空!");
    		return;
    	}
    	
    	// The third field must equal the password after both are trimmed, so "abc123" and "abc123
    	// " count as the same.
    	if(!pass.equals(code)){
    		UIUtil.showToast(getApplicationContext(), "两次密码输入不一样!");
    		return;
    	}
    	
    	if(!RegExUtil.isPhoneNumber(account)){
    		UIUtil.showToast(getApplicationContext(), "手机号错误!");
    		return;
    	}
    	// doRegister receives the account, the password and the fixed string "email" as its third
    	// argument, not the text of any field.
    	doRegister(account, pass,"email");
    }
    
    /**
     * Countdown that borrows showPassBtn as its display. While it runs, it disables the button and
     * shows the whole seconds left; when it finishes, it makes the button clickable again and
     * restores its look.
     */
    class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			showPassBtn.setText("获取");
			showPassBtn.setClickable(true);
			showPassBtn.setTextColor(getResources().getColor(R.color.reg_font_color));
			showPassBtn.setBackgroundResource(R.drawable.show_psw);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			showPassBtn.setClickable(false);
			// Integer division drops the remainder, so 59500 ms left shows "59秒".
			showPassBtn.setText(millisUntilFinished / 1000 + "秒");
			showPassBtn.setTextColor(getResources().getColor(R.color.register_clickable_tv));
			showPassBtn.setBackgroundColor(getResources().getColor(R.color.register_clickable));
		}
	}
}
