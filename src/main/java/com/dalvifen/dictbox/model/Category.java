/*
 * Plain holder for a numbered, named category with a description, which the shorter constructor
 * sets to an empty string.
 */
package com.dalvifen.dictbox.model;

public class Category {
	public Category(int id, String name){
		this.name = name;
		this.id = id;
		this.description = "";
	}
	public Category(int id, String name, String description){
		this.name = name;
		this.id = id;
		this.description = description;
	}
	public String name;
	public String description;
	public int id;
    
}
