/*
 * Envelope of the notices-and-stores answer: status and error fields, a payload holding the notice
 * list and the store list, and a display name.
 */
package com.obnerel.reader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告和书城站点 (newGetWebSites.action)
 */
public class NoticeAndWebSites {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public NoticeAndSites resultData;
	public String discover_name;

	/**
	 * Either list is left null when the answer omits it.
	 */
	public class NoticeAndSites {
		public List<AdItem> noticeList;
		public ArrayList<WebSite> webSiteList;
	}
}
