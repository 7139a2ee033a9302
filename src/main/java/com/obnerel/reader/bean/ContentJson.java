/*
 * Single-field holder for a chapter's text as it comes back from the content request.
 */
package com.obnerel.reader.bean;

/**
 * 章节内容 (zhangjie.php), parsed as it comes: {"group":"<the chapter's text>"}.
 */
public class ContentJson {
	public String group;
}
