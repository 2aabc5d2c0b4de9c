/*
 * Shows one category of gifts in a three-column list, picked by the integer extra that onCreate
 * reads. onCreate stores the category in flag and runs LoadGiftThread on the application's pool.
 * The worker requests that category, parses the JSON array into Gift objects and sends them to
 * handler in a Message. On the main thread the handler passes them to GiftCache, fills the
 * category's own list from the cache and builds a ShowGiftsAdapter, which groups the gifts into
 * rows of up to three. Tapping a cell opens GiftDetailActivity with that gift's id and image URL.
 */
package com.ft.newguess.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.Gift;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowGiftActivity extends Activity {
	private ListView giftView;
	/**
	 * There is one list per category. Only the list that matches flag is filled and given to the
	 * adapter.
	 */
	private ArrayList<Gift> real=new ArrayList<Gift>();
	private ArrayList<Gift> unreal=new ArrayList<Gift>();
	private ArrayList<Gift> promotion=new ArrayList<Gift>();
	private ArrayList<Gift> exchange=new ArrayList<Gift>();
	/**
	 * The category chosen in onCreate. It is written before the worker starts, and then both the
	 * worker and the handler read it.
	 */
	private int flag;
	/**
	 * The row count set by the adapter constructor: the number of gifts divided by three, rounded
	 * up.
	 */
	private int num;
	private ShowGiftsAdapter adapter;
	/**
	 * Rows of up to three gifts, built by the adapter constructor. getCount and getView read this
	 * field, not the adapter's own list.
	 */
	private ArrayList<ArrayList<Gift>> gifts=new ArrayList<ArrayList<Gift>>();
	private GiftCache giftCache=GiftCache.getintance();
	private ApplicationForNewGuess app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_gift);
		app=(ApplicationForNewGuess)getApplication();
		giftView=(ListView)findViewById(R.id.present_gfRealGift);
		String title="";
		//根据不同启动,设置不同标题,并执行向服务器申请礼品
		int temp=getIntent().getIntExtra("startFalg", -1);
		// An absent or unknown extra gives -1 and falls to default, so no load starts and the
		// title stays empty.
		switch (temp) {
			case ConstantS.PRESENT_STARTFLAG_REAL:		// 实物礼品
				flag=ConstantS.PRESENT_STARTFLAG_REAL;
				title="实物礼品";
				// The request runs off the main thread, and its result comes back through handler.
				app.getPool().execute(app.getThreadFactory().newThread(new LoadGiftThread()));
				break;
				
			case ConstantS.PRESENT_STARTFLAG_UNREAL: 	// 虚拟礼品
				flag=ConstantS.PRESENT_STARTFLAG_UNREAL;
				title="虚拟礼品";
				app.getPool().execute(app.getThreadFactory().newThread(new LoadGiftThread()));
				break;
				
			case ConstantS.PRESENT_STARTFLAG_PROMOTION:		//金币抢礼
				flag=ConstantS.PRESENT_STARTFLAG_PROMOTION;
				title="金币抢礼";
				app.getPool().execute(app.getThreadFactory().newThread(new LoadGiftThread()));
				break;
				
			case ConstantS.PRESENT_STARTFLAG_EXCHANGE:		//直接兑换
				flag=ConstantS.PRESENT_STARTFLAG_EXCHANGE;
				title="直接兑换";
				app.getPool().execute(app.getThreadFactory().newThread(new LoadGiftThread()));
				break;
				
			default:
				break;
		}
		
		// Only the left button of the top bar acts: it closes the activity.
		new UIUtil().setTopBar(ShowGiftActivity.this, title, false, true).setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
			
			@Override
			public void onTopRightClick(View view) {
		
			}
			
			@Override
			public void onTopLeftClick() {
				ShowGiftActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * Builds the request for the current flag, turns the JSON reply into Gift objects and reports
	 * the outcome to handler.
	 */
	private  class LoadGiftThread implements Runnable{

		@Override
		public void run() {
			// A fresh Message has what 0 and obj null. So if flag matches no case and no entity is
			// fetched, the handler still takes its success branch, with nothing to add.
			Message msg=Message.obtain();
			
			try {
				HttpEntity entity=null;
				ArrayList<NameValuePair> pair=new ArrayList<NameValuePair>();
				switch (flag) {
				//实物礼品
				case ConstantS.PRESENT_STARTFLAG_REAL:
					// Real and virtual gifts use the same endpoint and differ only in gifttypeId.
					pair.add(new BasicNameValuePair("gifttypeId","1"));
					entity=HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/gift/showGiftByType.do", pair, 1);
					break;
				//虚拟礼品
				case ConstantS.PRESENT_STARTFLAG_UNREAL:
					pair.add(new BasicNameValuePair("gifttypeId","2"));
					entity=HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/gift/showGiftByType.do", pair, 1);
					break;	
				//金币抢礼
				case ConstantS.PRESENT_STARTFLAG_PROMOTION:
					// The promotion request sends no parameters.
					entity=HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/gift/showSpecialGift.do", pair, 1);
					break;	
					
				//直接兑换
				case ConstantS.PRESENT_STARTFLAG_EXCHANGE:
					// Case 3 needs the current user; if app.getCurrentUser() is null, the
					// NullPointerException lands in the catch below and is reported as -1.
					pair.add(new BasicNameValuePair("userid","" + app.getCurrentUser().getId()));
					entity=HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/useroperate/showExchangeGift.do", pair, 1);
					break;
				default:
					break;
				}
				if (entity!=null) {
					String responseText=EntityUtils.toString(entity);
					Log.i("info", responseText);
					JSONArray array=new JSONArray(responseText);
					ArrayList<Gift> temp=new ArrayList<Gift>();	
					// Each element of the top-level array becomes one Gift, in reply order.
					for(int i=0;i<array.length();i++){
						JSONObject obj=array.getJSONObject(i);
						Gift gift=new Gift();
						// Missing fields fall back to defaults instead of failing the whole reply:
						// -1 for id and point, "***" for name and an empty image URL.
						gift.setId(obj.optInt("id", -1));
						gift.setName(obj.optString("name","***"));
						gift.setImgurl(obj.optString("imgurl", ""));
						gift.setPoint(obj.optInt("point", -1));
						// Real and virtual gifts get isReal set and promotion gifts get isSpecial.
						// Exchange gifts set neither one here.
						switch (flag) {
						//实物礼品
						case ConstantS.PRESENT_STARTFLAG_REAL:
							gift.setIsReal(ConstantS.CHAR_TRUE);
							break;
							
						//虚拟礼品
						case ConstantS.PRESENT_STARTFLAG_UNREAL:
							gift.setIsReal(ConstantS.CHAR_FALSE);
							break;
						//金币抢礼
						case ConstantS.PRESENT_STARTFLAG_PROMOTION:
							gift.setIsSpecial(ConstantS.CHAR_TRUE);
							break;
						default:
							break;
						}
						
						temp.add(gift);
					}
					msg.what=0;
					msg.obj=temp;
				}
			} catch (Exception e) {
				// A failed request or a bad JSON reply leaves the list as it was, and the
				// handler says so.
				msg.what=-1;
				e.printStackTrace();
			}
			// This is sent after success or after a caught exception, so the main thread hears
			// back once for each load.
			handler.sendMessage(msg);
			
		}
		
	}
	
	/**
	 * 显示列表型Adapter
	 * 点击跳转详情
	 */
	private class ShowGiftsAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<Gift> list;
	
		/**
		 * Splits the flat list into rows of three and appends them to the activity's gifts field,
		 * setting num on the way.
		 */
		public ShowGiftsAdapter(Context context, ArrayList<Gift> list) {
			this.context = context;
			this.list = list;
			// Example: 7 gifts gives 7 % 3 = 1, so num = 7 / 3 + 1 = 3 rows. 6 gifts gives exactly
			// 2.
			num=list.size()%3==0?list.size()/3:list.size()/3+1;
			for(int i=0;i<num;i++){
				ArrayList<Gift> temps=new ArrayList<Gift>();
				// The break at the end of the body makes this loop run once per row, with j as the
				// row's first index. k is the number of gifts left from there, and any k of three
				// or more takes a full row. With 7 gifts, k is 7, 4, 1, so the rows are [0,1,2],
				// [3,4,5], [6].
				for(int j=i*3;j<j+3;j++){
					int k=list.size()-i*3;
					switch (k) {
					case 1:
						temps.add(list.get(j));
						break;
						
					case 2:
						temps.add(list.get(j));
						temps.add(list.get(j+1));
						break;
						
					default:
						temps.add(list.get(j));
						temps.add(list.get(j+1));
						temps.add(list.get(j+2));
						break;
					}
					// Rows go onto the activity-wide gifts field, so a second adapter appends its
					// rows after any that are already there.
					gifts.add(temps);
					break;
				}
			}
		}

		@Override
		public int getCount() {
			// Counts rows, not gifts: 7 gifts give 3 list items.
			return gifts.size();
		}

		@Override
		public ArrayList<Gift> getItem(int position) {
			return gifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new view is inflated and its cells are looked up only when the ListView has none
			// to recycle. Recycled views get their Holder back from the tag.
			if(convertView==null){
				holder=new Holder();
				convertView=View.inflate(getApplicationContext(), R.layout.shop_item, null);
				holder.shop_item_img1=(ImageView)convertView.findViewById(R.id.shop_item_img1);
				holder.shop_item_img2=(ImageView)convertView.findViewById(R.id.shop_item_img2);
				holder.shop_item_img3=(ImageView)convertView.findViewById(R.id.shop_item_img3);
				
				holder.shop_item_gold1=(TextView)convertView.findViewById(R.id.shop_item_gold1);
				holder.shop_item_gold2=(TextView)convertView.findViewById(R.id.shop_item_gold2);
				holder.shop_item_gold3=(TextView)convertView.findViewById(R.id.shop_item_gold3);
				holder.layout1=(RelativeLayout)convertView.findViewById(R.id.shop_item_r1);
				holder.layout2=(RelativeLayout)convertView.findViewById(R.id.shop_item_r2);
				holder.layout3=(RelativeLayout)convertView.findViewById(R.id.shop_item_r3);
				convertView.setTag(holder);
			}else {
				holder=(Holder)convertView.getTag();
			}
			convertView.setBackgroundColor(Color.TRANSPARENT);
			
			final ArrayList<Gift> gift=gifts.get(position);
			// All three cells are hidden first, so a recycled row does not keep cells from the row
			// it showed before. Then only as many cells are shown as this row has gifts; the last
			// row of 7 shows only the first cell.
			holder.YingChang();
			if (gift.size()==1) {
				holder.layout1.setVisibility(RelativeLayout.VISIBLE);
				ImageLoader imageLoader = BitmapUtil.getImageLoader(ShowGiftActivity.this);
				// ic_launcher stands in while the image loads and also if the load fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.shop_item_img1,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				imageLoader.get(gift.get(0).getImgurl(), listener);
				holder.shop_item_gold1 = (TextView) convertView.findViewById(R.id.shop_item_gold1);
				holder.shop_item_gold1.setText(gift.get(0).getPoint()+"");
				
				// The listener captures this row's list, so each tap opens the detail screen for
				// the gift in that cell.
				holder.layout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ShowGiftActivity.this,GiftDetailActivity.class);
						intent.putExtra("giftId", gift.get(0).getId());
						intent.putExtra("imgUrl",gift.get(0).getImgurl());
						startActivity(intent);
					}
				});
				
			}else if (gift.size()==2) {
				holder.layout1.setVisibility(RelativeLayout.VISIBLE);
				holder.layout2.setVisibility(RelativeLayout.VISIBLE);
				ImageLoader imageLoader = BitmapUtil.getImageLoader(ShowGiftActivity.this);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.shop_item_img1,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				imageLoader.get(gift.get(0).getImgurl(), listener);
				holder.shop_item_gold1.setText(gift.get(0).getPoint()+"");
				
				ImageLoader imageLoader1 = BitmapUtil.getImageLoader(ShowGiftActivity.this);
				ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(holder.shop_item_img2,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				imageLoader1.get(gift.get(1).getImgurl(), listener1);
				holder.shop_item_gold2.setText(gift.get(1).getPoint()+"");
				
				// These listeners replace any that were set when this view showed another row.
				holder.layout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ShowGiftActivity.this,GiftDetailActivity.class);
						intent.putExtra("giftId", gift.get(0).getId());
						intent.putExtra("imgUrl",gift.get(0).getImgurl());
						startActivity(intent);
					}
				});
				holder.layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ShowGiftActivity.this,GiftDetailActivity.class);
						intent.putExtra("giftId", gift.get(1).getId());
						intent.putExtra("imgUrl",gift.get(1).getImgurl());
						startActivity(intent);
					}
				});
			}else if (gift.size()==3) {
				// A full row fills all three cells in the same way as the shorter cases, one
				// loader request per image.
				holder.layout1.setVisibility(RelativeLayout.VISIBLE);
				holder.layout2.setVisibility(RelativeLayout.VISIBLE);
				holder.layout3.setVisibility(RelativeLayout.VISIBLE);
				ImageLoader imageLoader = BitmapUtil.getImageLoader(ShowGiftActivity.this);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.shop_item_img1,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				imageLoader.get(gift.get(0).getImgurl(), listener);
				holder.shop_item_gold1.setText(gift.get(0).getPoint()+"");
				
				ImageLoader imageLoader1 = BitmapUtil.getImageLoader(ShowGiftActivity.this);
				ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(holder.shop_item_img2,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				imageLoader1.get(gift.get(1).getImgurl(), listener1);
				holder.shop_item_gold2.setText(gift.get(1).getPoint()+"");
				
				ImageLoader imageLoader2 = BitmapUtil.getImageLoader(ShowGiftActivity.this);
				ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(holder.shop_item_img3,
						R.drawable.ic_launcher, R.drawable.ic_launcher);
				imageLoader2.get(gift.get(2).getImgurl(), listener2);
				holder.shop_item_gold3.setText(gift.get(2).getPoint()+"");
				
				holder.layout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ShowGiftActivity.this,GiftDetailActivity.class);
						intent.putExtra("giftId", gift.get(0).getId());
						intent.putExtra("imgUrl",gift.get(0).getImgurl());
						startActivity(intent);
					}
				});
				
				holder.layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ShowGiftActivity.this,GiftDetailActivity.class);
						intent.putExtra("giftId", gift.get(1).getId());
						intent.putExtra("imgUrl",gift.get(1).getImgurl());
						startActivity(intent);
					}
				});
				
				holder.layout3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ShowGiftActivity.this,GiftDetailActivity.class);
						intent.putExtra("giftId", gift.get(2).getId());
						intent.putExtra("imgUrl",gift.get(2).getImgurl());
						startActivity(intent);
					}
				});

			}
			
			return convertView;
		}
		
	}
	
	/**
	 * 控件承载
	 * 实现隐藏
	 */
	static class Holder{
		/**
		 * Views of one row's three cells. They are looked up once per inflated view and kept as
		 * its tag.
		 */
		ImageView shop_item_img1;
		ImageView shop_item_img2;
		ImageView shop_item_img3;
		
		TextView shop_item_gold1;
		TextView shop_item_gold2;
		TextView shop_item_gold3;
		
		
		RelativeLayout layout1;
		RelativeLayout layout2;
		RelativeLayout layout3;
		
		//隐藏控件
		public void YingChang() {
			// INVISIBLE keeps each cell's space, so a short row's cells stay in their own columns.
			layout1.setVisibility(RelativeLayout.INVISIBLE);
			layout2.setVisibility(RelativeLayout.INVISIBLE);
			layout3.setVisibility(RelativeLayout.INVISIBLE);
		}
	}
	
	//主线程处理
	private Handler handler=new Handler(){
		// The handler is built without a Looper while the activity is constructed on the main
		// thread, so handleMessage runs on that thread and may touch views.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				
			case 0:	
				if (msg.obj!=null) {
					switch (flag) {
					//实物礼品
					case ConstantS.PRESENT_STARTFLAG_REAL:
						// The new gifts go into the cache first, and the category list is then
						// filled from the cache's real-gift list, not from msg.obj directly.
						giftCache.addToGifts((ArrayList<Gift>)msg.obj);
						real.addAll(giftCache.getRealGiftCache());
						adapter=new ShowGiftsAdapter(ShowGiftActivity.this, real);
						break;
						
					//虚拟礼品
					case ConstantS.PRESENT_STARTFLAG_UNREAL:	
						giftCache.addToGifts((ArrayList<Gift>)msg.obj);
						unreal.addAll(giftCache.getUnrealGiftCache());
						adapter=new ShowGiftsAdapter(ShowGiftActivity.this, unreal);
						break;
						
					//金币抢礼
					case ConstantS.PRESENT_STARTFLAG_PROMOTION:
						giftCache.addToGifts((ArrayList<Gift>)msg.obj);
						promotion.addAll(giftCache.getPromotionGiftCache());
						adapter=new ShowGiftsAdapter(ShowGiftActivity.this, promotion);
						break;	

					//直接兑换
					case ConstantS.PRESENT_STARTFLAG_EXCHANGE:
						// Exchange gifts go through a cache method and list of their own.
						giftCache.addToExchageGift((ArrayList<Gift>)msg.obj);
						exchange.addAll(giftCache.getExchangeGiftCache());
						adapter=new ShowGiftsAdapter(ShowGiftActivity.this, exchange);
						break;
					default:
						break;
					}
				}
				// This runs even when obj is null. Then adapter keeps its earlier value, which is
				// null if none has been built.
				giftView.setAdapter(adapter);
				break;
			case -1:
				// Shown when the worker caught an exception. The list is left unchanged.
				Toast.makeText(ShowGiftActivity.this, "服务器未响应，请稍后重试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
		
	@Override
		protected void onPause() {
			super.onPause();
			// Pairs with the onResume call so the analytics agent can track the time spent on this
			// screen.
			MobclickAgent.onPause(this);
		}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


}
