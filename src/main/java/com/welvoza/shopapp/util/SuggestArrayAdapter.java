/*
 * Supplies list rows that each show one string, inflating the row layout only for new rows and
 * reusing the TextView of recycled rows through a ViewHolder stored as the view's tag.
 */
package com.welvoza.shopapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvoza.shopapp.R;

import java.util.List;

/*!
 * SuggestArrayAdapter
 *
 * Suggest表示用のArrayAdapter
 */

public class SuggestArrayAdapter extends ArrayAdapter<String> {
    private List<String> items = null;
    private LayoutInflater inflater = null;
    private int resourceId = 0;
    private Context context = null;
    private int type = 0;

    static class ViewHolder {
        TextView data_name;
    }

    public SuggestArrayAdapter(Context _context, int _resId, List<String> _items, int _type){
        super(_context, _resId, _items);
        context = _context;
        type = _type;
        resourceId = _resId;
        items = _items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;

        String data = items.get(position);
        if(convertView == null){
            // Inflated without a parent, so the layout root's own size is not applied; the
            // explicit LayoutParams below set it instead.
            convertView = inflater.inflate(resourceId,null);
            holder = new ViewHolder();

            holder.data_name = (TextView)convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);

            // Each row spans the parent's width and is a fifth of it tall: in a list 1000 px wide
            // a row is 1000 by 200 px. A recycled row keeps the size it got when first created.
            convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), parent.getWidth()/5));
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.data_name.setText(data);

        return convertView;
    }
}
