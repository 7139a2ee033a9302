/*
 * Shows the reader's settings screen. Each option's stored value is read from SPDataUtil into a
 * checkbox or label, and every change the user makes is written straight back, with no separate
 * save step. onCreate sets up in a fixed order: the layout, then the preference helper, then the
 * views and the font-size label, and last the listeners. The font-size row opens a single-choice
 * dialog that stores both a computed size and the chosen index. Other rows start an update check
 * or a share, open a browser, or show the invite-code dialog.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.UiHelper;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.xiao.bai.R;

public class ActSetting extends Activity implements OnClickListener {
	private final static String TAG = "ActSetting";
	private ImageView barcodeImgview;
	private CheckBox mNight;
	private CheckBox mSaveFluxCBX;
	/**
	 * The font-size row is the view with id clear, and its label (mFontSizeShowTV) is the view
	 * with id cache_size.
	 */
	private LinearLayout mLayoutFontSetting;

	private LinearLayout mLayoutShare;
	private LinearLayout mLayoutFeedback;
	private LinearLayout mLayoutUpdate;

	private LinearLayout mLayoutBarcode;
	private LinearLayout mLayoutRecommend;
	private LinearLayout mLayoutInputParentIdLayout;
	private TextView mTextViewVersion;
	private TextView mFontSizeShowTV;
	private TextView mAppWebTV;
	private TextView mProductByTV;
	private TextView downloadUrlTV;

	private CheckBox mEnableNotification;// 是否允许推送

	/**
	 * Created in onCreate before initViews, because initViews reads the checkbox states from it;
	 * every listener writes through it.
	 */
	private SPDataUtil mSpDataUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mSpDataUtil = new SPDataUtil(getApplicationContext());
		// Views are restored from preferences before setListeners runs, so setting their initial
		// checked state triggers no listener and writes nothing back.
		initViews();
		showAd();
		showFontSize();
		setListeners();
		showBarcode();
		showRecommendLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		Button backBtn = (Button) findViewById(R.id.recommend_backBtn);
		backBtn.setVisibility(View.GONE);
		TextView titleTV = (TextView) findViewById(R.id.recommend_title_TV);
		titleTV.setText("设置");
		downloadUrlTV = (TextView) findViewById(R.id.download_url_tV);
		barcodeImgview = (ImageView) findViewById(R.id.barcode_img);
		mLayoutShare = (LinearLayout) findViewById(R.id.friend_recommendation);
		mLayoutFontSetting = (LinearLayout) findViewById(R.id.clear);
		mFontSizeShowTV = (TextView) findViewById(R.id.cache_size);
		mLayoutFeedback = (LinearLayout) findViewById(R.id.feedback);
		mLayoutUpdate = (LinearLayout) findViewById(R.id.update);
		mLayoutBarcode = (LinearLayout) findViewById(R.id.barcode_layout);
		mLayoutRecommend = (LinearLayout) findViewById(R.id.app_recommendation);
		mLayoutInputParentIdLayout = (LinearLayout) findViewById(R.id.input_parent_id_layout);

		mTextViewVersion = (TextView) findViewById(R.id.found_update);
		mTextViewVersion.setText("版本:" + PhoneParams.getAppSelfVersionName(getApplicationContext()));

		mNight = (CheckBox) findViewById(R.id.checkbox_notify);
		mNight.setChecked(mSpDataUtil.getBooleanValue(MyConstants.PREFERENCE_NIGHT));
		mSaveFluxCBX = (CheckBox) findViewById(R.id.checkbox_save_flux);
		mSaveFluxCBX.setChecked(mSpDataUtil.getBooleanValue(MyConstants.PREFERENCE_SAVE_liuliang));
		mEnableNotification = (CheckBox) findViewById(R.id.notification_enable_chx);
		// Defaults to true when the key has never been stored, so notifications show as enabled on
		// first run.
		mEnableNotification.setChecked(mSpDataUtil.getBooleanValue(MyConstants.PRE_KEY_ENABLE_NOTIFY, true));

		mAppWebTV = (TextView) findViewById(R.id.app_web_TV);
		// setFlags replaces the paint's whole flag set with underline plus anti-aliasing rather
		// than adding to it.
		mAppWebTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置下划线
		mAppWebTV.setText("CopyRight@" + getString(R.string.app_name));
		mAppWebTV.setOnClickListener(this);
		mProductByTV = (TextView) findViewById(R.id.product_by_TV);
		mProductByTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 设置下划线
		mProductByTV.setOnClickListener(this);
		// The click listener is attached but the view is hidden, so it gets no taps while it stays
		// GONE.
		mProductByTV.setVisibility(View.GONE);
		UiHelper.initHead(this, "设置");
	}

	private void showAd() {
	}

	private void showFontSize() {
		// The stored index is 0, 1 or 2 for small, normal and large, and defaults to 1 when the
		// key is absent.
		int fontSizeCheckedItem = mSpDataUtil.getIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM, 1);
		if (fontSizeCheckedItem == 0) {
			mFontSizeShowTV.setText("小号");
		} else if (fontSizeCheckedItem == 2) {
			mFontSizeShowTV.setText("大号");
		} else {
			mFontSizeShowTV.setText("正常");
		}
	}

	private void showRecommendLayout() {
	}

	private void showBarcode() {
		downloadUrlTV.setText("下载地址二维码");
	}

	private void setListeners() {
		// Each checkbox listener stores its new state the moment it changes.
		mNight.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSpDataUtil.saveBooleanValue(MyConstants.PREFERENCE_NIGHT, isChecked);
			}
		});
		mSaveFluxCBX.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSpDataUtil.saveBooleanValue(MyConstants.PREFERENCE_SAVE_liuliang, isChecked);
			}
		});
		mEnableNotification.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSpDataUtil.saveBooleanValue(MyConstants.PRE_KEY_ENABLE_NOTIFY, isChecked);
			}
		});
		mLayoutFontSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Integer division by 40 makes the base unit; e.g. a density of 480 gives 12, so
				// the sizes stored are 36, 60 and 96, and a density of 320 gives 8, so 24, 40 and
				// 64.
				int fontSizeRate = PhoneParams.getPhoneDensity(getApplicationContext()) / 40;
				// Read again on every tap so the dialog opens with the currently saved item
				// selected.
				int fontSizeCheckedItem = mSpDataUtil.getIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM, 1);
				new AlertDialog.Builder(ActSetting.this).setTitle("字体大小选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(new String[] { "小号", "正常", "大号" }, fontSizeCheckedItem,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the index into the three labels; both the
										// derived size and the index are saved, so showFontSize
										// and the next opening of this dialog agree on the choice.
										switch (which) {
										case 0:
											mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE, (fontSizeRate * 3));
											mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM, 0);
											mFontSizeShowTV.setText("小号");
											break;
										case 1:
											mFontSizeShowTV.setText("正常");
											mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE, (fontSizeRate * 5));
											mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM, 1);
											break;
										case 2:
											mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE, (fontSizeRate * 8));
											mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM, 2);
											mFontSizeShowTV.setText("大号");
											break;
										default:
											break;
										}
										// Closing here means one tap both saves and dismisses; the
										// Cancel button has no listener and closes without saving
										// anything.
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		mLayoutUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BiQuUpdateInfoGetter.checkUpdate(ActSetting.this, MyConstants.APPOID);
			}
		});
		mLayoutFeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		mLayoutShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The share text comes from the "other_share_desc" preference, falling back to the
				// built-in sentence when it is not stored.
				String share_desc = mSpDataUtil.getStringValue("other_share_desc", "我发现个完全全免费的小说APP。");
				UiHelper.commShare(ActSetting.this, share_desc);
			}
		});
		mLayoutRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				SystemUitl.gotoBrowser(ActSetting.this, BiQuUpdateInfoGetter.GO_BROWSER_URL);
			}
		});

		mLayoutInputParentIdLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog handles parsing, checks and the network request itself; this screen
				// only opens it.
				InputParentIdDlg.showInputDlg(ActSetting.this);
			}
		});

		mLayoutBarcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
