/*
 * A plain holder with one public, mutable field; the no-argument constructor leaves name null.
 */
package com.sybera.widget.horizontalmenu;

/**
 * One entry of HorizontalScrollViewMenu; its name is the text of the entry, and the same object
 * comes back through IMenuItemClick.itemClick when the entry is tapped.
 */
public class HorizontalMenuItem {

	public String name;

	public HorizontalMenuItem() {
	}

	public HorizontalMenuItem(String name) {
		this.name = name;
	}
}
