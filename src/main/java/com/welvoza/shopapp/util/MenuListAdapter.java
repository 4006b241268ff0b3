/*
 * Feeds an ExpandableListView from a list of ItemMenu entries, where each entry is one group and
 * its getChildren() list holds that group's rows. The group count and the group titles come from
 * children. The groups list is used only by getGroup, so it needs an entry for each index that is
 * looked up. A new row is inflated on every call, and each row's height is set from the parent's
 * width. The rowId array is a separate lookup by position.
 */
package com.welvoza.shopapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvoza.shopapp.R;

import java.util.List;

public class MenuListAdapter extends BaseExpandableListAdapter {
	/**
	 * Read only by getRowId, which indexes it directly, so a position at or past its length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] rowId;
	private List<String> groups;
	private  List<ItemMenu> children;
	private Context context = null;

	public MenuListAdapter(Context context, int[] rowId, List<String> groups , List<ItemMenu> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.rowId = rowId;

	}
	public View getGenericView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent and then given AbsListView.LayoutParams explicitly. The row
		// height is one sixth of the parent's width: a 720-pixel-wide list gives 120-pixel child
		// rows.
		View view = inflater.inflate(R.layout.menu_child_item, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				parent.getWidth(), parent.getWidth() / 6);
		view.setLayoutParams(layoutParams);	//幅と高さ
		return view;
	}

	public View getGroupGenericView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.menu_group_item, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				parent.getWidth(), parent.getWidth() / 5);
		view.setLayoutParams(layoutParams);	//幅と高さ
		return view;
	}

	public int getRowId(int position){
		return this.rowId[position];
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, so a fresh view is inflated for every row that is shown.
		View view = getGenericView(parent);

		TextView textView = (TextView) view.findViewById(R.id.item_name);

		textView.setText(children.get(groupPosition).getChildren().get(childPosition).getName());	//テキスト
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return children.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		View groupView = getGroupGenericView(parent);

		TextView textView = (TextView) groupView.findViewById(R.id.group_txt);
		textView.setText(children.get(groupPosition).getName());	//テキスト

		ImageView imageView = (ImageView) groupView.findViewById(R.id.pull_img);	//引き出し矢印画像
		// Because groupView is always freshly inflated, the arrow never needs to be made visible
		// again for groups that do have children.
		if(children.get(groupPosition).getChildren().size() <= 0) {
			imageView.setVisibility(View.GONE);	//子セットなし。矢印で隠す
		}

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's id is its position within its group, and a group's id is the group position.
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).getChildren().get(childPosition);
	}
}
