/*
 * A dialog that shows a title, a content text, an optional input field, a group of three radio
 * options and three buttons, and forwards every click, radio change and dismissal to one
 * DlgListener registered through setClickListener. All views are looked up in onCreate, so until
 * the dialog has been created the view fields are null, and each setter checks for null and
 * silently does nothing. onContentChanged sizes the window to 90% of the screen width, and a long
 * press on the input field appends clipboard text to it.
 */
package com.sybera.widget.uniformDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.sybera.R;

/**
 * 
 * 描述：三个选择的通用对话框，提供三个按钮响应事件
 * 
 */
public class ThreeChoseUniformDialog extends Dialog 
{
	/***
	 * 对话框按钮点击、单选项切换及关闭的回调
	 */

	public interface DlgListener 
	{
		public void secondBtnClick(View v);

		public void firstBtnClick(View v);

		public void onDismiss() ;
		
		public void thirdBtnClick(View v);
		
		public void radio1Check();
		
		public void radio2Check();
		
		public void radio3Check();

	}

	private static final String TAG = "UniformDialog";
	private TextView titleTv;
	private TextView contentTv;
	//确定按钮
	private Button secondBtn;
	//取消按钮
	private Button firstBtn;
	//第三个按钮
	private Button thirdBtn ;
	//edittext
	private EditText editText ;
	
	/**
	 * The single receiver of all callbacks. It may stay null, and every call site checks it, so
	 * events are then dropped.
	 */
	private DlgListener listener;
	
	private Activity mAct ;
	
	private RadioGroup mRadioGroup ;
	
	public RadioButton radioButton1;
	public RadioButton radioButton2 ;
	public RadioButton radioButton3 ;
	
	public ThreeChoseUniformDialog(Activity act) 
	{
		super(act, R.style.hispaceDialog);
		this.mAct = act ;
	}
	
	@Override
	public void dismiss() 
	{
		// The dialog is closed first and the listener is told afterwards, so onDismiss runs once
		// the window is already gone.
		super.dismiss() ;
		if (listener != null)
		{
			listener.onDismiss() ;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		// The title feature has to be requested before setContentView, because the window rejects
		// feature requests once content is set.
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.three_uniform_dialog);

		titleTv = (TextView) findViewById(R.id.uniform_dialog_title);
		contentTv = (TextView) findViewById(R.id.uniform_dialog_content);
		firstBtn = (Button) findViewById(R.id.three_first_Btn);
		secondBtn = (Button) findViewById(R.id.three_second_Btn);
		thirdBtn = (Button) findViewById(R.id.three_third_Btn) ;
		editText = (EditText) findViewById(R.id.uniform_dialog_edittext) ;
		mRadioGroup = (RadioGroup) findViewById(R.id.price_group) ;
		radioButton1 = (RadioButton) findViewById(R.id.choose_price1);
		radioButton2 = (RadioButton) findViewById(R.id.choose_price2) ;
		radioButton3 = (RadioButton) findViewById(R.id.choose_price3) ;
		// The first option is checked before the change listener is attached, so this default
		// selection never triggers radio1Check.
		radioButton1.setChecked(true);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// The three checks are independent ifs comparing against the buttons' view ids, so
				// at most one of them matches for a given checkedId.
				if(checkedId ==radioButton1.getId())
				{
					if (listener != null)
					{
						listener.radio1Check();
					}
				}
				if(checkedId == radioButton2.getId())
				{
					if (listener != null)
					{
						listener.radio2Check();
					}
				}
				if(checkedId == radioButton3.getId())
				{
					if (listener != null)
					{
						listener.radio3Check();
					}
				}
			}
		});
		
		if (secondBtn != null) 
		{
			secondBtn.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (listener != null)
					{
						listener.secondBtnClick(v);
					}
				}
			});

		}

		if (firstBtn != null) 
		{
			firstBtn.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if (listener != null)
					{
						listener.firstBtnClick(v);
					}
				}
			});
		}
		
		if (thirdBtn != null)
		{
			thirdBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					if (listener != null)
					{
						listener.thirdBtnClick(v);
					}
				}
			});
			
		}
		
		// 长按时把剪贴板内容追加到输入框
		editText.setOnLongClickListener(new android.view.View.OnLongClickListener() 
		{
			
			@Override
			public boolean onLongClick(View v) 
			{
				ClipboardManager clip = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE) ;
				// A missing clipboard service or an empty clip leaves the field untouched.
				if( clip == null || clip.getText() == null)
				{
					return false ;
				}
				// Existing text that NullUtil does not treat as empty gets the clip appended, for
				// example "ab" plus clip "cd" becomes "abcd". Otherwise the clip replaces the
				// content.
				if (editText.getText() != null && !NullUtil.isNull(editText.getText().toString()))
				{
					editText.setText(editText.getText().toString() + clip.getText()) ;
				}
				else 
				{
					editText.setText(clip.getText()) ;
				}
	            // Returning false leaves the long press unconsumed, so the field's own long-press
	            // handling still runs after the paste.
	            return false;
			}
		});
		
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged() ;
		
		Window dialogWindow = getWindow();
		if (dialogWindow == null)
		{
			return ;
		}
		
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is 90% of the screen width reported by PhoneParams and truncated to int, for
		// example 1080 px becomes 972 px. This runs whenever the content changes, including from
		// setContentView in onCreate.
		lp.width  = (int)(PhoneParams.getScreenWidth(mAct)*0.9) ;
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * The tag is stored on the second button, which is the View passed to secondBtnClick, so the
	 * listener can read it back with v.getTag(). setCancelTag works the same way with the first
	 * button.
	 */
	public void setOkTag(Object keyTag) 
	{
		if (secondBtn != null)
			secondBtn.setTag(keyTag);
	}
	
	public void setCancelTag(Object keyTag) 
	{
		if (firstBtn != null)
		  firstBtn.setTag(keyTag);
	}

	public void setTitle(String titleString) 
	{
		if (titleTv != null)
		titleTv.setText(titleString);
	}
	
	/**
	 * This override writes to the layout's title TextView rather than to the window title, which
	 * onCreate removes.
	 */
	@Override
	public void setTitle(int titleStringId)
	{
		if (titleTv != null)
		titleTv.setText(titleStringId) ;
	}

	public void setContent(String contentString) 
	{
		if (contentTv != null)
		contentTv.setText(contentString);
	}
	
	public void setContent(int contentID)
	{
		if (contentTv != null)
		contentTv.setText(contentID) ;
	}
	public void setIsShowFirstBtn(boolean bShow)
	{
		if(firstBtn != null)
		{
			if (bShow)
			{
				firstBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				firstBtn.setVisibility(View.GONE);
			}
		}
	}
	
	public void setIsShowSecondBtn(boolean bShow)
	{
		if(secondBtn != null)
		{
			if (bShow)
			{
				secondBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				secondBtn.setVisibility(View.GONE);
			}
		}
	}
	
	public void setIsShowContentTV(boolean bShow)
	{
		if (contentTv != null)
		{
			if (bShow)
			{
				contentTv.setVisibility(View.VISIBLE) ;
			}
			else
			{
				contentTv.setVisibility(View.GONE) ;
			}
		}
	}
	
	public void setIsShowEditText(boolean bShow)
	{
		if (editText != null)
		{
			if (bShow)
			{
				editText.setVisibility(View.VISIBLE) ;
			}
			else
			{
				editText.setVisibility(View.GONE) ;
			}
		}
	}
	
	public String getEditTextContent()
	{
		// Returns null only before onCreate has found the field. Afterwards it returns the field's
		// current text, possibly empty.
		return editText != null ? editText.getText().toString() : null;
	}
	
	public void setThirdBtnText(String okText)
	{
		if (thirdBtn != null)
		{
			thirdBtn.setText(okText) ;
		}
	}
	
	public void setThirdBtnText(int okTextID)
	{
		if (thirdBtn != null)
		{
			thirdBtn.setText(okTextID);
		}
	}
	public void setScondBtnText(String okText) 
	{
		if (secondBtn != null)
			secondBtn.setText(okText);
	}
	
	public void setScondBtnText(int okTextID)
	{
		if (secondBtn != null)
		{
			secondBtn.setText(okTextID);
		}
	}
	
	public void setFirstBtnText(String cancelText)
	{
		if (firstBtn != null)
		firstBtn.setText(cancelText);
	}
	public void setFirstBtnText(int cancelTextID)
	{
		if (firstBtn != null)
		{
			firstBtn.setText(cancelTextID);
		}
	}
	/**
	 * 设置radiogroup的可见性
	 * @param bShow
	 * 			true 为可见
	 */

	public void setRadiogrupShow(boolean bShow)
	{
		if (mRadioGroup != null)
		{
			if (bShow) 
			{
				mRadioGroup.setVisibility(View.VISIBLE);
			} else
			{
				mRadioGroup.setVisibility(View.GONE);
			}
		}
	}
	
	public void setRadiobtnText(String tx1 ,String tx2,String tx3)
	{
		// The labels are set only when all three radio buttons exist, so before creation the call
		// does nothing.
		if (radioButton1 != null && radioButton2 != null && radioButton3 != null)
		{
			radioButton1.setText(tx1);
			radioButton2.setText(tx2);
			radioButton3.setText(tx3);
		}
		
	}

	/**
	 * Replaces any earlier listener. Passing null stops all callbacks.
	 */
	public void setClickListener(DlgListener clickListener)
	{
		listener = clickListener;

	}

}
