package com.obnerel.commonsurport.imgcache.core;

/**
 * 图片显示配置，随 ILoadListener.onSuccess 回传（调用方不读取其成员）。
 */
public class BitmapDisplayConfig {
}
