/*
 * Shows a news question with its four answers above a paged, pull-to-refresh list of its comments,
 * and lets the user post a new comment. Loads and posts run on the application's pool and report
 * back through mHandler, which alone touches commentsList, the adapter and the list view on the
 * main thread. The page field is shared: refresh resets it to 1, load-more increments it before
 * requesting, and a failed load can roll it back. Every load asks the server for pages of 5
 * comments; the first page replaces the list and later pages are appended.
 */
package com.ft.newguess.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.customview.XListView;
import com.ft.newguess.entity.News;
import com.ft.newguess.entity.Newscomment;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看新闻评论
 */
public class NewsCommentsActivity extends Activity implements XListView.IXListViewListener{
	/** 新闻 */
	private News news;
	/** 应用Application */
	private ApplicationForNewGuess app ;
	/**评论列表*/
	private ArrayList<Newscomment> commentsList;
	/** 列表控件 */
	private XListView lv;
	/**评论列表适配器*/
	private CommentsListAdapter adapter ;
	/**评论按钮*/
	private TextView btn_pinglun;
	/**评论的内容*/
	private EditText home_etCommentContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commentsList = new ArrayList<Newscomment>();
		setContentView(R.layout.home_newscomments);
		/** 初始化Application */
		app = (ApplicationForNewGuess) getApplication();
		// setupView reads news right away, so this screen needs a News parcelable under the "news"
		// extra.
		news = getIntent().getParcelableExtra("news");
		UIUtil uiUtil = new UIUtil();
		uiUtil.setTopBar(this, "评论", false, true).setOnTopViewClickListener(
				new UIUtil.OnTopViewClickListener() {

					@Override
					public void onTopRightClick(View view) {
					}

					@Override
					public void onTopLeftClick() {
						NewsCommentsActivity.this.finish();
					}
				});
		setupView();
		// The first load starts before adapter is built, but its result comes through mHandler on
		// the main thread, so it cannot be handled until onCreate has returned and the adapter
		// exists.
		loadpinglunList();
		/** 设置lv可以加載 */
		lv.setPullLoadEnable(true);
		/** 声明适配器 */
		adapter = new CommentsListAdapter(this, commentsList);
		/** 设置适配器 */
		lv.setAdapter(adapter);
		/** 设置监听 */
		lv.setXListViewListener(this);
	}

	private void setupView(){
		/** 评论按钮 */
		btn_pinglun = (TextView)findViewById(R.id.home_btnComment);
		/**评论列表*/
		lv = (XListView) findViewById(R.id.home_xlvComments) ;
		/**评论的内容*/
		home_etCommentContent = (EditText) findViewById(R.id.home_etCommentContent) ;
		btn_pinglun.setOnClickListener(listener) ;
		TextView tvNewsContent = (TextView) findViewById(R.id.home_tvNewsCommentsNewsContent);
		// The title followed by the four options, one per line, each indented and prefixed A. to
		// D.
		StringBuilder builder = new StringBuilder();
		builder.append(news.getTitle()).append("\n");
		builder.append("  A. ").append(news.getResulta()).append("\n");
		builder.append("  B. ").append(news.getResultb()).append("\n");
		builder.append("  C. ").append(news.getResultc()).append("\n");
		builder.append("  D. ").append(news.getResultd()).append("\n");
		tvNewsContent.setText(builder.toString());
	}
	
	/**
	 * Last page requested; starts at 1 and is read by the handler to undo a failed load-more.
	 */
	private int page = 1;
	private void loadpinglunList(){
		/**得到评论请求网络数据*/
		app.getPool().execute(app.getThreadFactory().newThread(new LoadNewsCommentsThread(news.getId(), 5,page)));
	}
	private void geneItems() {
		// Pre-increments page so the request and the field agree; e.g. after page 2, load-more
		// asks for 3 and page is already 3 while the reply is pending.
		app.getPool().execute(app.getThreadFactory().newThread(new LoadNewsCommentsThread(news.getId(), 5,++page)));
	}
	/**
	 * Ends whichever of refresh or load-more is running and stamps the header with the current
	 * HH:mm; called on both success and failure.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(getTime());
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}
	/** 下拉刷新：重新加载第一页，由 handler 替换列表并停止刷新 */
	@Override
	public void onRefresh() {
		// The reset must precede the load so the request carries page 1 and the handler clears the
		// list before adding to it.
		page = 1;
		loadpinglunList();
	}
	/** 加载更多：handler 收到这一页后追加并停止加载 */
	@Override
	public void onLoadMore() {
		geneItems();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_btnComment: // 评论
				// Trimmed, so input of only spaces counts as empty and is rejected.
				final String commentContent = home_etCommentContent.getText().toString().trim();
				if (commentContent.length() <= 0) {
					Toast.makeText(NewsCommentsActivity.this, "亲，请输入评论内容后再提交哦！", Toast.LENGTH_SHORT).show();
					return;
				}
				app.getPool().execute(new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						try{
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							if(app.isLogin()){
								params.add(new BasicNameValuePair("comment.username",app.getCurrentUser().getName()));
							}else{
								// A guest gets 游客 plus a random number from 0 to 9999, so two
								// guests may share a name.
								params.add(new BasicNameValuePair("comment.username","游客"+(new Random().nextInt(10000))));
							}
							params.add(new BasicNameValuePair("comment.content",commentContent));
							params.add(new BasicNameValuePair("newsid",news.getId() + ""));
							HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/newscomment/comment.do",params, 2);
							if(entity!=null){
								String responseText = EntityUtils.toString(entity);
								Log.i("info","responseText = "+responseText);
								JSONObject obj = new JSONObject(responseText);
								Newscomment newscomment = new Newscomment();
								newscomment.setId(obj.optInt("id", -1));
								newscomment.setContent(obj.optString("content", "***"));
								newscomment.setUsername(obj.optString("username", "***"));
								newscomment.setCommenttime(obj.optString("commenttime", "***"));
								newscomment.setSupportcount(obj.optInt("supportcount", -1));
								newscomment.setAgainstcount(obj.optInt("againstcount", -1));
								newscomment.setCommenttype(obj.optString("commenttype", "***"));
								// The server returns the saved comment as one JSON object; absent
								// fields become -1 or ***.
								msg.what = 1;
								msg.obj = newscomment;
							}
						}catch(Exception e){
							msg.what = -1;
						}
						mHandler.sendMessage(msg);
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
				// 请求失败时没有数据；arg1 为请求的页，第一页替换列表
				if (msg.obj != null) {
					if (msg.arg1 == 1) {
						commentsList.clear();
					}
					commentsList.addAll((ArrayList<Newscomment>)msg.obj);
					adapter.notifyDataSetChanged();
				}
				onLoad();
				break;
			case 1 : //发评论
				// A posted comment goes to the top of the list, and the input box is cleared only
				// in this branch.
				commentsList.add(0, (Newscomment)msg.obj);
				adapter.notifyDataSetChanged();
				home_etCommentContent.setText("");
				break ;
			case -1 : // 加载或评论失败；加载失败的页下次重新请求
				// arg1 carries the page of a failed load; a failed post leaves it 0. Only a failed
				// load-more that is still the latest request is undone: if page 3 fails while page
				// is 3, page drops to 2 and the next load-more asks for 3 again. A page-1 failure,
				// or a reply for a page that a refresh has already replaced, changes nothing.
				if (msg.arg1 > 1 && msg.arg1 == page) {
					page--;
				}
				onLoad();
				Toast.makeText(NewsCommentsActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 加载新闻评论的线程
	 */
	private class LoadNewsCommentsThread implements Runnable{
		private int newsId ; 
		private int count ;
		private int page ;
		public LoadNewsCommentsThread(int newsId, int count,int page) {
			this.newsId = newsId ;
			this.count = count ;
			this.page = page ;
		}
		@Override
		public void run() {
			Message msg = new Message();
			// Tagging the message with its page lets the handler tell the first page from later
			// ones and match a failure to the current page.
			msg.arg1 = page;
			try{
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("newsId",newsId + ""));
				params.add(new BasicNameValuePair("count",count+""));
				params.add(new BasicNameValuePair("requestnum",page+""));
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/newscomment/showNewsComment.do",params, 2);
				if(entity!=null){
					ArrayList<Newscomment> list = new ArrayList<Newscomment>();
					String responseText = EntityUtils.toString(entity);
					Log.i("info","responseText = "+responseText);
					// The reply must be a JSON array of comment objects; a parse error or a
					// non-object element ends in the catch and a -1 message.
					JSONArray array = new JSONArray(responseText);
					for(int i=0;i<array.length();i++){
						JSONObject obj = (JSONObject)array.get(i);
						Newscomment newscomment = new Newscomment();
						newscomment.setId(obj.optInt("id", -1));
						newscomment.setContent(obj.optString("content", "***"));
						newscomment.setUsername(obj.optString("username", "***"));
						newscomment.setCommenttime(obj.optString("commenttime", "***"));
						newscomment.setSupportcount(obj.optInt("supportcount", -1));
						newscomment.setAgainstcount(obj.optInt("againstcount", -1));
						newscomment.setCommenttype(obj.optString("commenttype", "***"));
						list.add(newscomment);
					}
					msg.what = 0;
					msg.obj = list;
				}
			}catch(Exception e){
				msg.what = -1;
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled; the Newscomment returned under "comment" goes to the top
		// of the list.
		if(resultCode == 20){
			Newscomment newscomment = data.getParcelableExtra("comment");
			commentsList.add(0,newscomment);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟 */
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		/** 友盟 */
		MobclickAgent.onPause(this);		
	}
}
