/*
 * Lets a user pick one of four answers to a news question and submit it for the coins shown.
 * Tapping an option records its lowercase letter in userAnswer and redraws the title with the
 * matching capital letter in red via setLight and getIndex. Submit sends the choice on the
 * application's pool through GuessNewsThread, whose outcome reaches handler as 0 for success with
 * the new point total, 1 for too few points, or -1 for anything else. Success updates the current
 * user's points and closes the screen; too few points offers the top-up screen.
 */
package com.ft.newguess.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.News;
import com.ft.newguess.setting.AlipayActivity;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 新闻竞猜
 */
public class NewsGuessActivity extends Activity {
	/** 应用Application */
	private ApplicationForNewGuess app ;
	/** 问题标题 */
	private TextView answer_title;
	/** 竞猜结果 A */
	private TextView answera;
	/** 竞猜结果 B */
	private TextView answerb;
	/** 竞猜结果 C */
	private TextView answerc;
	/** 竞猜结果 D */
	private TextView answerd;
	/**竞猜积分**/
	private TextView point ;
	/**提交竞猜*/
	private Button submit ;
	/**新闻*/
	private News news ;
	/**用户选择的答案*/
	private String userAnswer ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_newsguess);
		/** 初始化Application **/
		app = (ApplicationForNewGuess)getApplication();
		/**intent*/
		news = getIntent().getParcelableExtra("news");
		/** 初始化标题栏 */
		UIUtil uiUtil = new UIUtil();
		uiUtil.setTopBar(this, "新闻竞猜", false, true).setOnTopViewClickListener(
				new UIUtil.OnTopViewClickListener() {

					@Override
					public void onTopRightClick(View view) {
					}

					@Override
					public void onTopLeftClick() {
						NewsGuessActivity.this.finish();
					}
				});
		init();
	}

	/** 初始化控件 */
	public void init() {
		answer_title = (TextView) findViewById(R.id.home_tvNewsGuessTitle);
		answera = (TextView) findViewById(R.id.home_tvNewsGuessResulta);
		answerb = (TextView) findViewById(R.id.home_tvNewsGuessResultb);
		answerc = (TextView) findViewById(R.id.home_tvNewsGuessResultc);
		answerd = (TextView) findViewById(R.id.home_tvNewsGuessResultd);
		point = (TextView) findViewById(R.id.home_tvNewsGuessPoint);
		submit = (Button) findViewById(R.id.home_btnNewsGuessSubmit);
		
		// The "( )" is a placeholder; setLight replaces the whole title text with the title plus
		// the chosen letter.
		answer_title.setText(news.getTitle()+"( )");
		point.setText("("+(int)news.getPoint()+"金币)");
		answera.setText("A.)"+news.getResulta());
		answerb.setText("B.)"+news.getResultb());
		answerc.setText("C.)"+news.getResultc());
		answerd.setText("D.)"+news.getResultd());
		// An earlier answer from the server is upper-cased, since getIndex matches only capital A
		// to D, and the button reads 修改. This does not set userAnswer, so submit does nothing
		// until an option is tapped here.
		if(app.isLogin() && news.getUserresult()!=null && !"".equals(news.getUserresult())){
			setLight("("+news.getUserresult().toUpperCase()+")");
			submit.setText("修改");
		}
		answera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setLight("(A)");
				// The lowercase letter is what is sent to the server as userresult.
				userAnswer = "a"  ;
			}
		});
		answerb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setLight("(B)");
				userAnswer = "b"  ;
			}
		});
		answerc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setLight("(C)");
				userAnswer = "c"  ;
			}
		});
		answerd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setLight("(D)");
				userAnswer = "d"  ;
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no option chosen the tap is ignored; repeated taps each start a new
				// request.
				if(userAnswer!=null && !"".equals(userAnswer)){
					app.getPool().execute(app.getThreadFactory().newThread(new GuessNewsThread(userAnswer)));
				}
			}
		});
	}
	
	/**
	 * 显示选中的答案
	 * @param txt 选中的答案，如 "(A)"
	 */
	public void setLight(String txt) {
		String connt = news.getTitle();
		// Example: title "Who wins" with "(B)" gives a match from 8 to 11, so the red span runs
		// from 9 to 10 and covers just the letter B, leaving the brackets uncolored.
		Point p = getIndex(connt + txt);
		SpannableStringBuilder style = new SpannableStringBuilder(connt + txt);
		// 设置文字的前景色
		CharacterStyle span = new ForegroundColorSpan(Color.RED);
		style.setSpan(span, p.x + 1, p.y - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		answer_title.setText(style);
	}

	/**
	 * 返回第1个答案标记在字符串中的起止位置
	 * @param content 字符串
	 */
	public Point getIndex(String content) {
		Point p = new Point();
		// Matches one capital letter A to D in round brackets, so "( )" and lowercase letters are
		// skipped; the first such marker in the string wins.
		String regex = "\\([ABCD]\\)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			p.x = matcher.start();// 包括
			p.y = matcher.end();// 不包括
		}
		// Without a match both coordinates stay 0.
		return p;
	}
	
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 : 
				// obj is the userpoint from the reply, or -1 when that field was absent; it is
				// stored on the current user as a string.
				int point = (Integer)msg.obj ;
				app.getCurrentUser().setPoint(point+"");
				Toast.makeText(NewsGuessActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				//返回上级
				NewsGuessActivity.this.finish();
				break ;
			case 1 :
				// Either button closes this screen; the positive one opens AlipayActivity first.
				AlertDialog dialog = new AlertDialog.Builder(
						NewsGuessActivity.this)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												NewsGuessActivity.this,
												AlipayActivity.class);
										startActivity(intent);
										NewsGuessActivity.this.finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NewsGuessActivity.this.finish();
									}
								}).create();
				dialog.setTitle("积分不足");
				dialog.setMessage("是否跳转到冲值界面?");
				dialog.show();
				break ;
			case -1 : // 提交失败
				Toast.makeText(NewsGuessActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break ;
			default:
				break;
			}
		}
	};
	
	/**
	 * 竞猜新闻线程
	 */
	private class GuessNewsThread implements Runnable{
		private String result ;
		public GuessNewsThread(String result){
			this.result = result ;
		}
		@Override
		public void run() {
			Message msg = Message.obtain();
			// 没有成功的回复时为 -1
			msg.what = -1 ;
			try{
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// Reads the current user's id; any exception here, as elsewhere in run, is caught
				// and sent as -1.
				params.add(new BasicNameValuePair("userId",app.getCurrentUser().getId()+""));
				params.add(new BasicNameValuePair("newsId",news.getId()+""));
				params.add(new BasicNameValuePair("userresult",result));
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/useroperate/answerNews.do",params, 1);
				if(entity!=null){
					String responseText = EntityUtils.toString(entity);
					Log.i("info",responseText);
					JSONObject obj = new JSONObject(responseText);
					String status = obj.optString("status","");
					// Status strings are compared exactly; only answersuccess and pointnotenough
					// change the outcome.
					if("answersuccess".equals(status)){
						msg.what = 0 ;
						msg.obj = obj.optInt("userpoint",-1);
					}else if("pointnotenough".equals(status)){
						msg.what = 1 ;
					}else{
						msg.what = -1 ;
					}
				}
			}catch(Exception e){
				msg.what = -1 ;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟 */
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Umeng session timing for this screen closes here, matching the onResume call.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		/** 友盟 */
		MobclickAgent.onPause(this);		
	}
}
