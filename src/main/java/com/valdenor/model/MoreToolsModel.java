/*
 * Pairs an icon resource id with a title; each item starts selected.
 */
package com.valdenor.model;

public class MoreToolsModel {
	public int icon;//icons
	public String title;// titles
	public Boolean isItemSelected;
	
	public MoreToolsModel(int icon, String title) {
		this.icon = icon;
		this.title = title;
		this.isItemSelected = true;
	}
}
