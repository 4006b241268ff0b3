/*
 * Holds one node of a menu tree: a name, a URL and child nodes of the same type, all set once
 * through a constructor.
 */
package com.welvoza.shopapp.util;

import java.util.ArrayList;
import java.util.List;

/*!
 * ItemMenu
 *
 * 左メニューの1項目（名前、URL、子項目）
 */

public class ItemMenu {
    private String name = null;
    private String url = null;
    private List<ItemMenu> children = null;

    public ItemMenu(String _name, String _url){
        this(_name, _url, new ArrayList<ItemMenu>());
    }

    public ItemMenu(String _name, String _url, List<ItemMenu> _children){
        name = _name;
        url = _url;
        children = _children;
    }

    public String getName(){
        return name;
    }

    public String getUrl(){
        return url;
    }

    /**
     * Returns the stored list itself, so changes made through it change this entry's children.
     */
    public List<ItemMenu> getChildren(){
        return children;
    }
}
