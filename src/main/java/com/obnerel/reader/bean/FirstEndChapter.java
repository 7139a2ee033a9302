/*
 * Pair of chapter ids marking where a book's stored chapters begin and end; both default to 0.
 */
package com.obnerel.reader.bean;

/**
 * The first and last stored chapter ids of a book.
 */
public class FirstEndChapter {
	public int firstChapterId;
	public int endChapterId;

	public FirstEndChapter() {
	}
}
