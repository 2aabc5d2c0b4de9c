/*
 * List adapter that shows each Newscomment as one row with username, time and content. Rows are
 * reused through a ViewHolder stored as the view's tag.
 */
package com.ft.newguess.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ft.newguess.R;
import com.ft.newguess.entity.Newscomment;

import java.util.ArrayList;

/**
 * 评论列表适配器：每条评论一行（用户名、时间、内容）
 */
public class CommentsListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference rather than copied, so callers that change it must call
	 * notifyDataSetChanged.
	 */
	private ArrayList<Newscomment> list;

	public CommentsListAdapter(Context context, ArrayList<Newscomment> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Newscomment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay with a comment when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three TextViews are looked up once and cached in the
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_newscomments_item, null);
			holder = new ViewHolder();
			holder.tvUsername = (TextView) convertView.findViewById(R.id.home_tvCommentsUsername);
			holder.tvTime = (TextView) convertView.findViewById(R.id.home_tvCommentsTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.home_tvCommentsContent);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so findViewById is not repeated for it.
			holder = (ViewHolder) convertView.getTag();
		}
		Newscomment comment = getItem(position);
		holder.tvUsername.setText(comment.getUsername());
		holder.tvTime.setText(comment.getCommenttime());
		holder.tvContent.setText(comment.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView tvUsername;
		TextView tvTime;
		TextView tvContent;
	}
}
