/*
 * Shows a camera-or-gallery dialog and hands each choice to the PickImg singleton. Both choices
 * call setUri on it before the matching start method. The file later read by getPickBmp and
 * getPickBmpFile comes from PickImg.getFileName. setPicName writes PickImg's static JPG_NAME,
 * which every caller in the process shares rather than each activity holding its own.
 */
package com.sybera.actvity.pickimg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obnerel.commonsurport.util.UIUtil;
import com.sybera.R;

import java.io.File;

/**
 * Offers camera or gallery and leaves the later steps to PickImg. Only the camera result, request
 * 11565, is acted on here, and only when a photo was taken.
 */
public class ActPickImg extends Activity {

	private static final String TAG = ActPickImg.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 相机拍摄返回
		case PickImg.REQUEST_CAMERA:
			// The camera result goes back to PickImg for its crop step; a cancelled camera is not
			// cropped.
			if (resultCode == RESULT_OK) {
				PickImg.getInstance(this).afterCameraForCrop(this);
			}
			break;

		default:
			break;
		}

	}

	public void setPicName(String picName) {
		PickImg.JPG_NAME = picName;
	}

	// 选则本地图还是从相机拍摄
	public void showDialogPick() {
		final Dialog dialog = new Dialog(this, R.style.camcal_dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_enter, null);
		Button canera = (Button) view.findViewById(R.id.dialog_enter_bt2);
		canera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the camera path checks for mounted storage; the gallery button below starts
				// without that check.
				if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
					PickImg.getInstance(ActPickImg.this).setUri(ActPickImg.this);
					PickImg.getInstance(ActPickImg.this).startFromCamera(ActPickImg.this);
				} else {
					UIUtil.showToast(ActPickImg.this, "没有SD卡");
				}
				// The dialog closes whether or not the camera was started, so with no card the
				// user is left on this activity with only the toast.
				dialog.dismiss();
			}
		});
		Button localimage = (Button) view.findViewById(R.id.dialog_enter_bt1);
		localimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PickImg.getInstance(ActPickImg.this).setUri(ActPickImg.this);
				PickImg.getInstance(ActPickImg.this).startFromPhoto(ActPickImg.this);
				dialog.dismiss();
			}
		});
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Builds a file URI from PickImg's file name and decodes it through PickImg; the name lookup
	 * uses the passed context, but decoding uses this activity.
	 */
	public Bitmap getPickBmp(Context context) {
		String fileName = PickImg.getInstance(context).getFileName(context);
		File mFile = new File(fileName);
		Uri uri = Uri.fromFile(mFile);

		if (uri != null) {
			return PickImg.getInstance(this).decodeUriAsBitmap(uri, this);
		}
		return null;
	}
	
	/**
	 * Returns null rather than a File when nothing exists at that path yet.
	 */
	public File getPickBmpFile(Context context) {
		String fileName = PickImg.getInstance(context).getFileName(context);
		File mFile = new File(fileName);
		if (mFile.exists()) {
			return mFile;
		}
		return null;
	}

}
