/*
 * Binds a list of month records to an expandable list, with each month as a group and its
 * used-point entries as that group's children. Counts come from the outer list and each month's
 * nested list, and both view methods index into the same lists with the positions the list view
 * passes. Rows are inflated once, and their text views are cached in a holder stored as the view's
 * tag for reuse.
 */
package com.ft.newguess.percenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ft.newguess.R;
import com.ft.newguess.entity.MonthPointInfo;
import com.ft.newguess.entity.UsedPointInfo;

import java.util.ArrayList;

/***
 * 多级列表Adapter
 */
public class MonthUserPointAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the caller's list itself, not a copy, so every count and lookup reads its current
	 * contents.
	 */
	private ArrayList<MonthPointInfo> monthPointInfos;
	private Context context;

	public MonthUserPointAdapter(Context ctx,
			ArrayList<MonthPointInfo> monthPointInfos) {
		this.context = ctx;
		this.monthPointInfos = monthPointInfos;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		holderChild childHolder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// lookups are cached in the tag; a recycled row reuses that tag instead.
		if (null == convertView) {
			childHolder = new holderChild();
			convertView = View.inflate(context, R.layout.list_child, null);

			childHolder.tvType = (TextView) convertView
					.findViewById(R.id.tv_type);
			childHolder.tvConsumePoint = (TextView) convertView
					.findViewById(R.id.tv_consumepoint);
			childHolder.tvTotalPoint = (TextView) convertView
					.findViewById(R.id.tv_totalpoint);
			childHolder.tvConsumePointTime = (TextView) convertView
					.findViewById(R.id.tv_consumepoint_time);
			childHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(childHolder);
		} else {
			childHolder = (holderChild) convertView.getTag();
		}
		// childPosition must be below getChildrenCount for this group, or the nested get throws.
		UsedPointInfo userInfo = monthPointInfos.get(groupPosition)
				.getUsedPointInfos().get(childPosition);
		childHolder.tvType.setText(userInfo.getType());
		// A zero point value shows a fixed label instead of a number, in the same green as
		// deductions.
		if (userInfo.getPoint() == 0) {
			childHolder.tvConsumePoint.setTextColor(Color.rgb(87, 219, 87));
			childHolder.tvConsumePoint.setText("错误");
		}
		else{
			if (userInfo.getPoint() > 0) {
				childHolder.tvConsumePoint.setTextColor(Color.rgb(255, 102, 0));
				// Only positive values get an explicit plus, so 5 shows as "+5"; a negative such
				// as -3 already carries its sign and shows as "-3".
				childHolder.tvConsumePoint.setText("+" + userInfo.getPoint());
				
			} else {
				childHolder.tvConsumePoint.setTextColor(Color.rgb(87, 219, 87));
				childHolder.tvConsumePoint.setText(userInfo.getPoint() + "");

			}

		}
		

		childHolder.tvName.setText(userInfo.getUsername());
		// Concatenating with "" makes the number a string, because setText with an int argument is
		// read as a resource id.
		childHolder.tvTotalPoint.setText(userInfo.getTotal() + "");
		childHolder.tvConsumePointTime.setText(userInfo.getTime());

		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return monthPointInfos.get(groupPosition).getUsedPointInfos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return monthPointInfos.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		holderGroup groupHolder;
		if (null == convertView) {
			groupHolder = new holderGroup();
			convertView = View.inflate(context, R.layout.list_group, null);
			groupHolder.tvMoth = (TextView) convertView
					.findViewById(R.id.tv_month);
			groupHolder.tvincome = (TextView) convertView
					.findViewById(R.id.tv_income);
			groupHolder.tvpay = (TextView) convertView.findViewById(R.id.tv_pay);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (holderGroup) convertView.getTag();
		}
		groupHolder.tvMoth.setText(monthPointInfos.get(groupPosition).getTime());
		groupHolder.tvpay.setText(String.valueOf(monthPointInfos.get(groupPosition).getPay()));
		groupHolder.tvincome.setText(String.valueOf(monthPointInfos.get(groupPosition).getIncome()));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Every id is 0, so ids are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the views of one child row so each recycled row is filled without repeated
	 * findViewById calls.
	 */
	static class holderChild {
		TextView tvType;
		TextView tvConsumePoint;
		TextView tvTotalPoint;
		TextView tvConsumePointTime;
		TextView tvName;
	}

	static class holderGroup {
		TextView tvMoth;
		TextView tvincome;
		TextView tvpay;
	}

}
