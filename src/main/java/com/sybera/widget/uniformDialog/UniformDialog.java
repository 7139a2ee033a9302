/*
 * The setters store title, content and input-box visibility in fields, and apply them to the views
 * only once those exist. onCreate, run on the first show, finds the views, applies the stored
 * values and wires both buttons, while onContentChanged sizes the window. The listener is
 * optional.
 */
package com.sybera.widget.uniformDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnerel.commonsurport.util.PhoneParams;
import com.sybera.R;

/**
 * 
 * 描述：通用对话框，标题、内容、可选输入框，确定与取消两个按钮
 * 
 * The setters work before and after show(); OK and Cancel call the listener, then close the
 * dialog.
 */
public class UniformDialog extends Dialog 
{
	public interface UniformDialogClickListener 
	{
		public void oKClick(View v);

		public void cancelClick(View v);
	}

	/**
	 * These views stay null until onCreate, which is why every setter and getEditTextContent
	 * checks them.
	 */
	private TextView titleTv;
	private TextView contentTv;
	private EditText editText;
	private Button okBtn;
	private Button cancelBtn;

	private String mTitle;
	private String mContent;
	private boolean mShowEditText = false;

	private UniformDialogClickListener listener;

	private Activity mAct;

	public UniformDialog(Activity act) 
	{
		super(act, R.style.hispaceDialog);
		this.mAct = act;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView; called after the content is set, it
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.uniform_dialog);

		titleTv = (TextView) findViewById(R.id.uniform_dialog_title);
		contentTv = (TextView) findViewById(R.id.uniform_dialog_content);
		editText = (EditText) findViewById(R.id.uniform_dialog_edittext);
		okBtn = (Button) findViewById(R.id.uniform_dialog_okBtn);
		cancelBtn = (Button) findViewById(R.id.uniform_dialog_cancelBtn);

		// Values set before show are applied now.
		if (mTitle != null)
		{
			titleTv.setText(mTitle);
		}
		if (mContent != null)
		{
			contentTv.setText(mContent);
		}
		editText.setVisibility(mShowEditText ? View.VISIBLE : View.GONE);

		okBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (listener != null)
				{
					listener.oKClick(v);
				}
				// The listener runs first, and the dialog closes whether or not a listener is set.
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (listener != null)
				{
					listener.cancelClick(v);
				}
				dismiss();
			}
		});
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		Window dialogWindow = getWindow();
		if (dialogWindow == null)
		{
			return;
		}
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets the width to 90% of the screen, e.g. 972 px on a 1080 px screen. This runs each
		// time content is set, since setContentView triggers onContentChanged.
		lp.width = (int) (PhoneParams.getScreenWidth(mAct) * 0.9);
		dialogWindow.setAttributes(lp);
	}

	/**
	 * An overload, not an override, of Dialog.setTitle(CharSequence): a String argument lands
	 * here, while any other CharSequence goes to Dialog's own method and skips the stored title.
	 */
	public void setTitle(String titleString) 
	{
		mTitle = titleString;
		if (titleTv != null)
		{
			titleTv.setText(titleString);
		}
	}

	public void setContent(String contentString) 
	{
		mContent = contentString;
		if (contentTv != null)
		{
			contentTv.setText(contentString);
		}
	}

	public void setIsShowEditText(boolean bShow)
	{
		mShowEditText = bShow;
		if (editText != null)
		{
			editText.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
	}

	/** The text of the input box; "" before the dialog has been shown. */
	public String getEditTextContent()
	{
		return editText != null ? editText.getText().toString() : "";
	}

	public void setClickListener(UniformDialogClickListener clickListener)
	{
		listener = clickListener;
	}
}
