/*
 * Describes one book store: its base address, its name and a short description.
 */
package com.obnerel.reader.bean;

/**
 * 书城站点
 */
public class WebSite {
	/**
	 * The store's base URL, without a trailing slash; pages such as "/searchlist.php" are appended.
	 */
	public String web_site;
	public String name;
	public String brief;

	public WebSite() {
	}
}
