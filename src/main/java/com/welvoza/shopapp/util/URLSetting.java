/*
 * Holds nine lists filled from the settings XML by XmlAsyncTask, one per element kind it
 * recognizes, with page heading ids kept as integers. Each field starts as null and each setter
 * stores the list it is given without copying, so a getter returns null until its setter runs, and
 * changes made to a returned list show up in this object.
 */
package com.welvoza.shopapp.util;

import java.util.ArrayList;

public class URLSetting {
    // ---- メンバ変数 -------------------
    private ArrayList<String> ac_domain = null;
    private ArrayList<String> ac_url  = null;
    /**
     * rep_before and rep_after are filled separately from Before and After elements, so their
     * entries pair up by index only when every Before has a matching After in the same order.
     */
    private ArrayList<String> rep_before  = null;
    private ArrayList<String> rep_after  = null;
    private ArrayList<String> no_ac = null;
    private ArrayList<String> head_items = null;
    /**
     * XmlAsyncTask always sets these two to empty lists, as it reads no element into them.
     */
    private ArrayList<String> parent_texts = null;
    private ArrayList<String> parent_urls = null;
    private ArrayList<Integer> head_id = null;

    //アクセス制限ドメイン
    public ArrayList<String> get_ac_domain(){
        return ac_domain;
    }
    public void set_ac_domain(final ArrayList<String> v){
        ac_domain = v;
    }

    //アクセス制限URL
    public ArrayList<String> get_ac_url(){
        return ac_url;
    }
    public void set_ac_url(final ArrayList<String> v){
        ac_url = v;
    }

   //置き換え対象前
    public ArrayList<String> get_rep_before(){
        return rep_before;
    }
    public void set_rep_before(final ArrayList<String> v){
        rep_before = v;
    }

    //置き換え対象後
    public ArrayList<String> get_rep_after(){
        return rep_after;
    }
    public void set_rep_after(final ArrayList<String> v){
        rep_after = v;
    }

    //接続不可URL
    public ArrayList<String> get_no_ac(){
        return no_ac;
    }
    public void set_no_ac(final ArrayList<String> v){
        no_ac = v;
    }

    //ページ見出し
    public ArrayList<String> get_head_items(){
        return head_items;
    }
    public void set_head_items(final ArrayList<String> v){
        head_items = v;
    }

    //ページ種類ID
    public ArrayList<Integer> get_head_id(){
        return head_id;
    }
    public void set_head_id(final ArrayList<Integer> v){
        head_id = v;
    }

    public ArrayList<String> get_parent_texts(){
        return parent_texts;
    }
    public void set_parent_texts(final ArrayList<String> v){
        parent_texts = v;
    }

    public ArrayList<String> get_parent_urls(){
        return parent_urls;
    }
    public void set_parent_urls(final ArrayList<String> v){
        parent_urls = v;
    }


}
