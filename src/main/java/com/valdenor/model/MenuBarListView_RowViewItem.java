/*
 * Holds one menu list row's title, fixed at construction.
 */
package com.valdenor.model;

public class MenuBarListView_RowViewItem{
    public final String title;

    public MenuBarListView_RowViewItem(String title) {
        this.title = title;
    }
}
