/*
 * Shows a dialog for choosing between the system camera and a gallery screen, and starts each with
 * a PickImg request code. The camera writes its photo to the file path that PickImg gives, and
 * getPickBmp and getPickBmpFile read that same path back. onActivityResult here only passes the
 * result to the superclass, so neither request is processed in this class.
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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obnerel.commonsurport.util.UIUtil;
import com.sybera.R;

import java.io.File;

public class ActPicImgNoCrop extends Activity {

	private static final String TAG = ActPicImgNoCrop.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
				startCamera();
				dialog.dismiss();
			}
		});
		Button localimage = (Button) view.findViewById(R.id.dialog_enter_bt1);
		localimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startScanPhoto();
				dialog.dismiss();
			}
		});
		// The no-title feature has to be requested before setContentView, because Android rejects
		// requestFeature once content has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
	}

	// 调用系统相机
	private void startCamera() {
		// Without mounted external storage the camera has nowhere to write, so only a toast is
		// shown and no request is started.
		if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
			Intent sdCardIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo goes to PickImg's file, where getPickBmp reads it.
			sdCardIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PickImg.getInstance(this).getFileName(this))));
			// 相机请求码
			startActivityForResult(sdCardIntent, PickImg.REQUEST_CAMERA);
		} else {
			UIUtil.showToast(this, "存储卡不可用");
		}

	}

	// 本地相册
	private void startScanPhoto() {
		// This is a custom action string; some activity must be registered for it, or
		// startActivityForResult throws ActivityNotFoundException.
		Intent intentPhoto = new Intent("go.scan.photo.action");
		// 相册请求码
		startActivityForResult(intentPhoto, PickImg.REQUEST_PHOTO);
	}

	/**
	 * Decodes whatever is at the shared file path; unlike getPickBmpFile, it does not first check
	 * that the file exists.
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
	
	public File getPickBmpFile(Context context) {
		String fileName = PickImg.getInstance(context).getFileName(context);
		File mFile = new File(fileName);
		if (mFile.exists()) {
			return mFile;
		}
		return null;
	}

}
