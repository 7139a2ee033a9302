/*
 * Plain field holder for one notice: its name, brief text and link.
 */
package com.obnerel.reader.bean;

/**
 * 公告条目: one entry of NoticeAndWebSites.resultData.noticeList.
 */
public class AdItem {
	public String name;
	public String brief;
	/**
	 * The notice's link: an ".apk" goes to the download manager, anything else opens in the web
	 * view.
	 */
	public String downloadUrl;
}
