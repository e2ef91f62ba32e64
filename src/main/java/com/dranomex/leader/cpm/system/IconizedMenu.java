/*
 * Shows a popup menu anchored to a view; the constructor switches on icon display on the backing
 * MenuBuilder.
 */
package com.dranomex.leader.cpm.system;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * A PopupMenu that also shows the icons of its items.
 */
public class IconizedMenu extends PopupMenu {

    /**
     * Adds nothing to PopupMenu's listener; it only lets callers name the type through this class.
     */
    public interface OnMenuItemClickListener extends PopupMenu.OnMenuItemClickListener {
    }

    public IconizedMenu(Context context, View anchor) {
        super(context, anchor);
        ((MenuBuilder) getMenu()).setOptionalIconsVisible(true);
    }
}
