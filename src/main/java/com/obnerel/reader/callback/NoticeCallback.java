/*
 * Callback pair for a notice request: success hands over the notice entry, and failed carries
 * nothing.
 */
package com.obnerel.reader.callback;

import com.obnerel.reader.bean.AdItem;

/**
 * Result of RequestNoticeTask, called on the UI thread.
 */
public interface NoticeCallback {
	void success(AdItem noticeItem);

	void failed();
}
