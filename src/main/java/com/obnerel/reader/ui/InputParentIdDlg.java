/*
 * Asks the user for a friend's invite code. OK parses the text and rejects a value that is not
 * above zero, or one equal to the user's own id, with a toast. A valid code is handed to an
 * InputParentIdThread, which makes the request off the UI thread and reports back through
 * InputParentIdResultRunnable.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.view.View;

import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.sybera.widget.uniformDialog.UniformDialog;

public class InputParentIdDlg {
	public static void showInputDlg(final Activity activity) {
		final UniformDialog uniformDialog = new UniformDialog(activity);
		uniformDialog.show();
		uniformDialog.setCancelable(true);
		uniformDialog.setCanceledOnTouchOutside(true);
		uniformDialog.setTitle("输入邀请码");
		uniformDialog
				.setContent("请输入你朋友的邀请码，你朋友和你都将获得相应积分。注意：你能且仅能填写一个邀请码");
		uniformDialog.setIsShowEditText(true);
		uniformDialog
				.setClickListener(new UniformDialog.UniformDialogClickListener() {

					@Override
					public void oKClick(View view) {
						String strParentId = uniformDialog.getEditTextContent();
						int parentId = StringUtil.string2Integer(strParentId);
						// Only a parsed value above zero goes on to the self-check and the
						// request.
						if (parentId > 0) {
							RLoginInfoNew.LoginInfoNew loginInfoNew = LoginInfoUtilNew
									.getUserInfo(activity);
							// Compares the raw text, ignoring case, with the logged-in user's id
							// so users cannot invite themselves.
							if (strParentId.equalsIgnoreCase(loginInfoNew.userId)) {
								UIUtil.showToast(activity, "不能输入自己的邀请码!");
							} else {
								inputParentId(activity, parentId);
							}
						} else {
							UIUtil.showToast(activity, "请填写正确的邀请码!");
						}
					}

					@Override
					public void cancelClick(View arg0) {

					}
				});
	}

	private static void inputParentId(final Activity activity, final int parentId) {
		// A new thread per submission; the dialog stays open and does not wait for the result.
		new InputParentIdThread(activity, parentId).start();
	}
}
