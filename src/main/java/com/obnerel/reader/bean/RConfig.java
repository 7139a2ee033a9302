/*
 * Response envelope whose resultData holds one Config record of app settings: share texts and
 * link, splash and picture host addresses, a default search key and several integer switches.
 */
package com.obnerel.reader.bean;

public class RConfig {

	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public Config resultData;
	public class Config{
		public int id; 
		public String salt; 
		public String key; 
		public String value; 
		public String app_name; 
		public String spalsh_url; 
		public int force_share; 
		public String share_desc; 
		public String other_share_desc; 
		public int enter_web_book; 
		public int goout;	 
		public String server_pic_host; 
		public String default_search_key; 
		public String buy_score_desc; 
		public String share_url; 			//分享连接
	}
}
