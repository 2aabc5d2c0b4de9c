/*
 * Lists the current user's redeemed gifts in a paged list that loads more on pull-up, and lets the
 * user confirm that a gift was received. LoadUserGiftThread fetches pages of four orders on the
 * application's thread pool and parses the JSON array into UserGiftInfo objects. It hands them to
 * the main-thread handler, which appends them to the list the adapter also holds. The adapter
 * binds each row, takes the image from the shared cache or the image loader, and opens the detail
 * screen when the row is clicked. The row's button runs ConfirmReceiptThread, whose status string
 * comes back to the handler with the row position so that row can be marked received.
 */
package com.ft.newguess.percenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.customview.XListView;
import com.ft.newguess.entity.Gift;
import com.ft.newguess.entity.UserGiftInfo;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowUserGiftInfoActivity extends Activity implements XListView.IXListViewListener {

    private XListView xlv;
    private UserGiftAdapter adapter;
    /**
     * Last page number requested. It starts at 1, is raised before each load-more request and is
     * stepped back when that request fails.
     */
    private int page = 1;

    /**
     * The same instance is passed to the adapter, so appending here is what the list view shows.
     * Only the handler changes it, on the main thread.
     */
    private ArrayList<UserGiftInfo> list;

    private ApplicationForNewGuess app;

    /**
     * Built during construction on the main thread, so handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a loaded page, -1 a failed page load and 100 a receipt-confirmation
            // status string.
            switch (msg.what) {
            case 0:    // 请求用户礼品
                if (msg.obj != null) {
                    list.addAll((Collection < UserGiftInfo >) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                xlv.stopLoadMore();
                break;
            // A page that failed (arg1) is asked for again by the next load-more.
            case -1:
                // Only the latest page is rolled back. If page 3 fails after page 4 was already
                // requested, arg1 is 3, page stays 4 and the failed page is not retried.
                if (msg.arg1 == page) {
                    page--;
                }
                xlv.stopLoadMore();
                Toast.makeText(ShowUserGiftInfoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                break;
            case 100:
                if (msg.obj != null) {
                    String status = (String) msg.obj;
                    int position = msg.arg1;
                    // A status matching none of these three strings, including the empty default,
                    // shows no toast and changes nothing.
                    if ("getGiftFailed".equals(status)) {
                        Toast.makeText(ShowUserGiftInfoActivity.this, "失败", Toast.LENGTH_SHORT).show();
                    } else if ("getGiftSuccess".equals(status)) {
                        Toast.makeText(ShowUserGiftInfoActivity.this, "成功", Toast.LENGTH_SHORT).show();
                        // The row now shows the gift as received.
                        list.get(position).setGotgift("t");
                        adapter.notifyDataSetChanged();
                    } else if ("giftNoSend".equals(status)) {
                        Toast.makeText(ShowUserGiftInfoActivity.this, "礼品未发送", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };

    /**
     * Pull-to-refresh is off and load-more is on. The adapter gets the list instance the handler
     * later appends to.
     */
    private void setupView() {
        xlv = (XListView) findViewById(R.id.percenter_xlvUserGift);
        xlv.setPullLoadEnable(true);
        xlv.setPullRefreshEnable(false);
        xlv.setXListViewListener(this);
        list = new ArrayList < UserGiftInfo >();
        adapter = new UserGiftAdapter(ShowUserGiftInfoActivity.this, list);
        xlv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.percenter_showusergift);
        app = (ApplicationForNewGuess) getApplication();
        
        UIUtil uiu = new UIUtil();
        // The left button of the top bar closes the screen; the right one does nothing.
        uiu.setTopBar(this, "兑换过的礼品", false, true)
        		.setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
					
					@Override
					public void onTopRightClick(View topRightV) {
						
					}
					
					@Override
					public void onTopLeftClick() {
						finish();
					}
				});
        
        setupView();
        // Page 1 is requested only after setupView, because the handler uses list, adapter and xlv
        // when the result arrives.
        app.getPool().execute(app.getThreadFactory().newThread(new LoadUserGiftThread(page)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Set by a load thread once a page comes back with fewer than four entries. After that,
     * load-more only shows the last-page toast and page no longer advances.
     */
    private boolean isMax = false;

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        if (!isMax) {
            // ++page advances the shared counter before the request. The thread keeps its own copy
            // of the number, so a later rollback of page does not change what it asks for.
            app.getPool().execute(app.getThreadFactory().newThread(new LoadUserGiftThread(++page)));
        } else {
            Toast.makeText(this, "最后一页了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one page of orders for the current user with MaxRow 4 and posts the parsed result to
     * the handler.
     */
    private class LoadUserGiftThread implements Runnable {

        private int page;

        public LoadUserGiftThread(int page) {
            this.page = page;
        }

        @Override
        public void run() {
        	Message msg =Message.obtain();
        	// arg1 carries this request's page number so the handler can tell whether a failure
        	// belongs to the latest request.
        	msg.arg1 = page;
            try {
                ArrayList < NameValuePair > values = new ArrayList < NameValuePair >();
                values.add(new BasicNameValuePair("userId", "" + app.getCurrentUser().getId()));
                values.add(new BasicNameValuePair("MaxRow", "4"));
                values.add(new BasicNameValuePair("currentPage", page + ""));
                HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST
                        + "interface/useroperate/showorderhistory.do", values, 1);

                // With a null entity, what stays at its default 0 and obj stays null, so the
                // handler only stops the load-more spinner.
                if (entity != null) {
                    ArrayList < UserGiftInfo > list = new ArrayList < UserGiftInfo >();
                    String result = EntityUtils.toString(entity);
                    Log.i("info", result);
                    JSONArray jarray = new JSONArray(result);

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jo = jarray.getJSONObject(i);
                        UserGiftInfo info = new UserGiftInfo();
                        // getJSONObject throws if an entry has no gift object, and that fails the
                        // whole page through the catch. Missing scalar fields fall back to -1 or
                        // an empty string instead.
                        JSONObject giftJson = jo.getJSONObject("gift");
                        Gift gift = new Gift();
                        gift.setId(giftJson.optInt("id", -1));
                        gift.setName(giftJson.optString("name", ""));
                        gift.setImgurl(giftJson.optString("imgurl", ""));
                        gift.setPoint(giftJson.optInt("point", -1));
                        gift.setSurpluscount(giftJson.optInt("surpluscount", -1));
                        gift.setContent(giftJson.optString("content", ""));
                        gift.setPrice(giftJson.optDouble("price", -1));
                        gift.setEndtime(giftJson.optString("endtime", ""));
                        // A special value other than t or f leaves isSpecial unset.
                        String str = giftJson.optString("special", "");
                        if ("t".equals(str)) {
                            gift.setIsSpecial(ConstantS.CHAR_TRUE);
                        } else if ("f".equals(str)) {
                            gift.setIsSpecial(ConstantS.CHAR_FALSE);
                        }
                        info.setGift(gift);
                        info.setOrdertime(jo.optString("ordertime", ""));
                        info.setSendorder(jo.optString("sendorder", ""));
                        info.setOrdercode(jo.optString("ordercode", ""));
                        info.setGotgift(jo.optString("gotgift", ""));
                        info.setCount(jo.optInt("count", -1));
                        list.add(info);
                    }

                    // Fewer than four rows means the server has no further page. A page of 3 sets
                    // isMax and a full page of 4 does not, so a total that is a multiple of four
                    // needs one more, empty, request before loading stops.
                    if (list.size() < 4) {
                        isMax = true;
                    }
                    msg.what = 0;
                    msg.obj = list;
                }
            } catch (Exception e) {
                // Any network or JSON error reports -1, with arg1 still set to the page.
                msg.what =-1;
                e.printStackTrace();
            }
            
            handler.sendMessage(msg);
        }
    }

    /**
     * Reads the activity's list live, so notifyDataSetChanged after the handler changes it is
     * enough to refresh the rows.
     */
    private class UserGiftAdapter extends BaseAdapter {

        private Context context;
        private ArrayList < UserGiftInfo > list;

        public UserGiftAdapter(Context context, ArrayList < UserGiftInfo > list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public UserGiftInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views are looked up once. A recycled view brings its
            // ViewHolder back through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.percenter_showusergift_item, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.percenter_tvGiftDetailName);
                holder.tvPoint = (TextView) convertView.findViewById(R.id.percenter_tvGiftDetailPoint);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.percenter_tvGiftDetailPrice);
                holder.tvOrder = (TextView) convertView.findViewById(R.id.percenter_tvGiftDetailOrderCode);
                holder.tvAmout = (TextView) convertView.findViewById(R.id.percenter_tvGiftDetailAmount);
                holder.giftImage = (ImageView) convertView.findViewById(R.id.percenter_ivGiftDetailImage);
                holder.btn = (ImageView) convertView.findViewById(R.id.percenter_btnGiftDetailGet);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserGiftInfo info = getItem(position);
            Gift gift = info.getGift();

            holder.tvName.setText(gift.getName());
            holder.tvPoint.setText(gift.getPoint() + "金币");
            holder.tvPrice.setText(gift.getPrice() + "元");
            // Only the part after the first '-' is shown: "A-123-x" shows "123". A code without
            // one is shown whole.
            String[] code = info.getOrdercode().split("-");
            holder.tvOrder.setText(code.length > 1 ? code[1] : info.getOrdercode());
            holder.tvAmout.setText(info.getCount()+"");

            String url = gift.getImgurl();
            // same key format as the image loader's bitmap cache
            String key = "#W" + 0 + "#H" + 0 + url;
            Bitmap bm = BitmapUtil.getLruCache().get(key);
            // A cache hit is set directly. Otherwise the loader fetches the image, with the
            // launcher icon as both placeholder and error image. A request still running for the
            // row this view showed before is cancelled, so it cannot set the wrong gift's image.
            if (holder.imageRequest != null) {
                holder.imageRequest.cancelRequest();
                holder.imageRequest = null;
            }
            if (bm != null) {
                holder.giftImage.setImageBitmap(bm);
            } else {
            	ImageLoader imageLoader = BitmapUtil.getImageLoader(ShowUserGiftInfoActivity.this);
            	ImageLoader.ImageListener il = ImageLoader.getImageListener(holder.giftImage, R.drawable.ic_launcher, R.drawable.ic_launcher);
            	holder.imageRequest = imageLoader.get(url, il);
            }
            
            // gotgift t, in any case, greys out the button and stops clicks. Any other value,
            // including the empty default, keeps it active with the normal image.
            String getGot = info.getGotgift();
            if("t".equalsIgnoreCase(getGot)){
            	holder.btn.setClickable(false);
            	holder.btn.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.shop_exchange_button_gray));
            }else{
            	holder.btn.setClickable(true);
            	holder.btn.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.percenter_btn_giftdetialget));
            }
            // Row click opens the detail screen with the gift, its count and the full order code,
            // under the extra keys UserGiftDetailActivity reads.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ShowUserGiftInfoActivity.this, UserGiftDetailActivity.class).putExtra("gift",
                            info.getGift()).putExtra("count", info.getCount()).putExtra("ordercode", info.getOrdercode()));
                }
            });
            // Posts this row's order code, the user id and the position captured at bind time. The
            // handler later uses that position to mark the row received.
            holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("info", "btn id clicked.");
                    app.getPool()
                            .execute(
                                    app.getThreadFactory().newThread(
                                            new ConfirmReceiptThread(info.getOrdercode(), app.getCurrentUser().getId(),
                                                    position)));
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView giftImage, btn;
            private TextView tvName, tvPoint, tvPrice, tvOrder, tvAmout;
            /**
             * The image loader's pending request for the row this view shows, cancelled and
             * cleared when the view is bound again.
             */
            private ImageLoader.ImageContainer imageRequest;

            @Override
            public String toString() {
                return "ViewHolder [giftImage=" + giftImage + ", btn=" + btn + ", tvName=" + tvName + ", tvPoint="
                        + tvPoint + ", tvPrice=" + tvPrice + ", tvOrder=" + tvOrder + ", tvAmout=" + tvAmout + "]";
            }
        }
    }

    /**
     * Asks the server to mark one order received and forwards its status string. On a null entity
     * or any exception no message is posted, so the user sees no toast.
     */
    private class ConfirmReceiptThread implements Runnable {

        private String orderCode;
        private int userId, position;

        public ConfirmReceiptThread(String orderCode, int userId, int position) {
            this.orderCode = orderCode;
            this.userId = userId;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                ArrayList < NameValuePair > values = new ArrayList < NameValuePair >();
                values.add(new BasicNameValuePair("ordercode", orderCode));
                values.add(new BasicNameValuePair("userId", userId + ""));
                HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST
                        + "interface/useroperate/getGift.do", values, 1);
                if (entity != null) {
                    String response = EntityUtils.toString(entity);
                    Log.i("info", response);
                    JSONObject jobj = new JSONObject(response);
                    // A missing status becomes an empty string, which matches none of the
                    // handler's cases.
                    String status = jobj.optString("status", "");
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.obj = status;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
