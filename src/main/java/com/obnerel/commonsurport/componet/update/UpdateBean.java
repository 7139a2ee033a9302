/*
 * Serializable type with no fields; declares only a fixed serialVersionUID.
 */
package com.obnerel.commonsurport.componet.update;

import java.io.Serializable;

/**
 * 更新信息（广告展示接口的参数类型，调用方不读取其成员）。
 */
public class UpdateBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
