package com.obnerel.reader.bean;

/**
 * 书籍实体类
 */
public class Book {
	public int id = 0;					//主键
	public String name;					//书名
	public String author;				//作者
	public String filePath = "";		//书籍文件路径
	public String rawFilePath = "";		//末加密书籍文件路径
	public String last_chapter;			//最新章节
	/**
	 * The shelf adapter shows this value as a bare number.
	 */
	public int readPercent = 0;			//阅读百分比
	public boolean isAddBtn = false;	//是否为添加按钮
	public int chapterID = 1;			//保存最后阅读的章节
	public String pic_url = "";			//图片url
	
	/**
	 * Shown through StringUtil.formatBookSize rather than as raw bytes.
	 */
	public long bookSize;				//书籍大小 单位字节
	public int sortid = -1;				//书城sortid
	public int hasUpdate = 0;			//是否有在线更新版本 0没有 1有
	
	public String intro; // 精华简介
	public String caption; // 内容简介
	public String bookStoreName; // 来源书城名称
	public String bookStoreHost; // 来源书城url
	
	public int iscollect;
}
