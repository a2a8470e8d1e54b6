package com.dalvifen.dictbox.model;

/**
 * One row of a settings or popup menu. type: 0 plain row, 1 switch, 2 font size slider, -1 popup
 * menu entry. label is the text a menu shows, the same as title.
 */
public class MenuOption {
	public MenuOption(int id, int type, String title, String description) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.label = title;
		this.description = description;
	}
	public int id;
	public int type;
	public String title;
	public String label;
	public String description;
}
