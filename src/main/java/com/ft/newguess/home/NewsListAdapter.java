/*
 * Shows news quiz rows in a list, each with a title and four lettered answer options, and passes
 * taps on the parts of a row to a DoNewsthings callback. getView inflates a new row or reuses a
 * recycled one, with its child views cached in a Holder. It then picks the row's layout from its
 * position and the shared flag. Until the close button is tapped, the first row shows an image and
 * that button. The tap sets flag, drops the first item from the caller's list and redraws, and
 * after that every row uses the regular layout. setDoInterface has to be called before any row
 * part is tapped, since each listener calls dothings directly.
 */
package com.ft.newguess.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ft.newguess.R;
import com.ft.newguess.entity.AdForOthers;
import com.ft.newguess.entity.News;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<AdForOthers> adList;

	private ArrayList<News> newsLists;

	/**
	 * Public and set to true by the close button. While it is false, row 0 gets the image layout.
	 * Nothing in this class sets it back to false.
	 */
	public boolean flag = false;

	private DoNewsthings dothings;

	public void setDoInterface(DoNewsthings l) {
		dothings = l;
	}

	public NewsListAdapter(Context context, ArrayList<News> newsLists) {
		this.context = context;
		this.newsLists = newsLists;
	}


	public void setAdForOthers(ArrayList<AdForOthers> ads) {
		adList = ads;
	}

	/**
	 * Returning false for every position stops whole rows from being selected or clicked. Taps
	 * reach the app only through the listeners that getView sets on a row's child views.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return newsLists.size();
	}

	@Override
	public News getItem(int position) {
		return newsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so every id shifts down by one when the first item is
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(
					R.layout.home_news_item, null);
			holder.item_list_content = (TextView) view
					.findViewById(R.id.item_list_content);
			holder.item_list_title = (TextView) view
					.findViewById(R.id.item_list_title);
			holder.item_list_guess = (TextView) view
					.findViewById(R.id.home_tvGuess);
			holder.item_list_pinglun = (TextView) view
					.findViewById(R.id.home_tvComment);
			holder.item_list_look_help = (TextView) view
					.findViewById(R.id.home_tvHelp);
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_imageview);
			holder.relativelayout = (RelativeLayout) view
					.findViewById(R.id.relativelayout);
			holder.closebtn = (ImageView) view.findViewById(R.id.closebtn);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// With flag false, position 0 shows iv_image and closebtn and hides relativelayout, and
		// positions 1 and up do the reverse. Every branch sets all three views because a recycled
		// row keeps whatever visibility its previous item left.
		if (!flag) {
			if (position == 0) {
				holder.iv_image.setVisibility(View.VISIBLE);
				holder.relativelayout.setVisibility(View.GONE);
				holder.closebtn.setVisibility(View.VISIBLE);

			} else {
				holder.iv_image.setVisibility(View.GONE);
				holder.relativelayout.setVisibility(View.VISIBLE);
				holder.closebtn.setVisibility(View.GONE);

			}
		} else {
			holder.iv_image.setVisibility(View.GONE);
			holder.relativelayout.setVisibility(View.VISIBLE);
			holder.closebtn.setVisibility(View.GONE);
		}
		holder.closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = true;
				// Removes the item from the same list object the caller passed to the constructor,
				// so the caller's list shrinks too.
				newsLists.remove(0);
				NewsListAdapter.this.notifyDataSetChanged();
			}
		});
		News currentNews = getItem(position);
		// Builds four indented lines, one per option, each ending in a newline, for example "  A.
		// yes\n  B. no\n  C. ...\n  D. ...\n".
		StringBuilder sb = new StringBuilder();
		sb.append("  A. ").append(currentNews.getResulta()).append("\n");
		sb.append("  B. ").append(currentNews.getResultb()).append("\n");
		sb.append("  C. ").append(currentNews.getResultc()).append("\n");
		sb.append("  D. ").append(currentNews.getResultd()).append("\n");
		holder.item_list_content.setText(sb.toString());
		holder.item_list_title.setText(newsLists.get(position).getTitle());
		holder.item_list_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each listener captures the position at bind time and reads newsLists at click
				// time, so it passes whatever item sits at that index when tapped.
				dothings.doLookContent(newsLists.get(position),position);
			}
		});

		holder.item_list_look_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dothings.doLookHelp(newsLists.get(position));
			}
		});

		holder.item_list_guess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dothings.doGuess(newsLists.get(position), position);
			}
		});

		holder.item_list_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dothings.doPingLun(newsLists.get(position));
			}
		});

		return view;
	}

	/**
	 * Views are looked up once per inflated row and kept as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	static class Holder {
		TextView item_list_content;
		TextView item_list_title;
		TextView item_list_pinglun;
		TextView item_list_guess;
		TextView item_list_look_help;
		ImageView iv_image;
		ImageView closebtn;
		RelativeLayout relativelayout;
	}

	public interface DoNewsthings {
		void doLookContent(News news,int pos);

		void doLookHelp(News news);

		void doGuess(News news, int pos);

		void doPingLun(News news);
	}

}
