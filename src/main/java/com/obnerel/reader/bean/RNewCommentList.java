/*
 * Response envelope for a comment listing: resultData holds a count and a list of NewComment
 * entries. Each entry carries the user, source store, book, content, counters and timestamps.
 */
package com.obnerel.reader.bean;

import java.util.List;

public class RNewCommentList {
	public boolean resultStatus;
	public String errorCode;
	public String errorMessage;
	public NewCommentBean resultData;
	
	public class NewCommentBean {
		/**
		 * The count is a separate field from list, so nothing here ties it to list.size().
		 */
		public int count;
		public List<NewComment> list; 
	}
	
	public class NewComment{
		public int userId; //用户Id
		public String userName;  //用户名
		public String bookStore;
		public String bookStoreName;
		public String book_name;
		public String articleId;
		public String comment_content;
		public int level;
		public int ding;
		public int commentOfCommentNum;
		public String create_time;
		public String update_time;
	}
}
