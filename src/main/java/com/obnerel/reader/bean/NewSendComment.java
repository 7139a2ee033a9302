/*
 * Field holder for a comment to be posted: the user, the store, the book and the comment text.
 */
package com.obnerel.reader.bean;

/**
 * 要发表的评论
 */
public class NewSendComment {
	public int user_id;
	public String bookStore;
	public String bookStoreName;
	public String articleID;
	public String book_name;
	public String comment_content;

	public NewSendComment() {
	}
}
