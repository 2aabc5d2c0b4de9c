/*
 * Shows one redeemed gift's details from the extras the list screen passes: the gift itself, its
 * count and its order code. The content text goes through UrlParse and gets a link movement method
 * so links in it can be tapped. The image is shown only if it is already in the shared bitmap
 * cache; otherwise the launcher icon is shown and nothing is fetched.
 */
package com.ft.newguess.percenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.newguess.R;
import com.ft.newguess.entity.Gift;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.UIUtil;
import com.ft.newguess.utils.UrlParse;
import com.umeng.analytics.MobclickAgent;

public class UserGiftDetailActivity extends Activity {

    private TextView tvName, tvPoint, tvPrice, tvOrder, tvAmout, tvContent;
    private ImageView giftImage, btn;
    private Gift gift;
    /**
     * Created in onCreate before setupView, which uses it for the content text.
     */
    private UrlParse parse;

    private void setupView() {
        giftImage = (ImageView) findViewById(R.id.percenter_ivGiftDetailImage);
        btn = (ImageView) findViewById(R.id.percenter_btnGiftDetailGet);
        tvName = (TextView) findViewById(R.id.percenter_tvGiftDetailName);
        tvPoint = (TextView) findViewById(R.id.percenter_tvGiftDetailPoint);
        tvPrice = (TextView) findViewById(R.id.percenter_tvGiftDetailPrice);
        tvOrder = (TextView) findViewById(R.id.percenter_tvGiftDetailOrderCode);
        tvAmout = (TextView) findViewById(R.id.percenter_tvGiftDetailAmount);
        tvContent = (TextView) findViewById(R.id.percenter_tvGiftDetailGiftContent);

        // The gift extra must be present, because its fields are read directly below.
        gift = this.getIntent().getParcelableExtra("gift");
        tvName.setText(gift.getName());
        tvPoint.setText(gift.getPoint() + "");
        tvPrice.setText(gift.getPrice() + "");
        tvContent.setText(parse.parseWeibo(gift.getContent()));
        // Needed for any links in the parsed text to respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // count shows -1 when the extra is absent. The order code is shown whole here, unlike the
        // trimmed form in the list.
        tvAmout.setText(this.getIntent().getIntExtra("count", -1) + "");
        tvOrder.setText(this.getIntent().getStringExtra("ordercode"));

        String url = gift.getImgurl();
        // same key format as the image loader's bitmap cache
        String key = "#W" + 0 + "#H" + 0 + url;
        Bitmap bm = BitmapUtil.getLruCache().get(key);
        if (bm != null) {
            giftImage.setImageBitmap(bm);
        } else {
            giftImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        }

        // The button only logs the click.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("info", "click");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.percenter_usergiftdetail);
        
        parse = new UrlParse();
        
        UIUtil uiu = new UIUtil();
        uiu.setTopBar(this, "礼品详情", false, true)
        		.setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
					
					@Override
					public void onTopRightClick(View topRightV) {
						
					}
					
					@Override
					public void onTopLeftClick() {
						finish();
					}
				});
        
        // Runs after setContentView and after parse is assigned, since setupView needs both.
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
