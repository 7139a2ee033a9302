/*
 * Data holder for one chapter: its id, its name, the id of its book and a read flag.
 */
package com.obnerel.reader.bean;

/**
 * 章节
 */
public class Chapter {
	public int chapterId;
	public String chapterName;
	public int bookId;
	/**
	 * 1 once the chapter was opened; 0 (unread) by default.
	 */
	public int isRead = 0;

	public Chapter() {
	}
}
