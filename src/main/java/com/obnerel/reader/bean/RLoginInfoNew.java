/*
 * Response envelope whose resultData holds one LoginInfoNew user record: id, name, icon, phone
 * number, password, parent user id, counters, level and timestamps.
 */
package com.obnerel.reader.bean;

import java.io.Serializable;

public class RLoginInfoNew {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public LoginInfoNew resultData;
	public class LoginInfoNew implements Serializable {
		/**
		 * Java serialization accepts a serialized LoginInfoNew only when this number matches.
		 */
		private static final long serialVersionUID = 134652425L;
		public String userId; 
		public String userName;  
		public String icon; 
		public long phoneNum; 
		public String password;
		public int parentUserId; 
		public int buy_times;  
		public int score; 
		public long share_time; 
		public int level; 
		public String create_time; 
		public String update_time; 
	}
}
