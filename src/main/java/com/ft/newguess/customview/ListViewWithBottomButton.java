/*
 * A ListView that carries one footer row, a BottomView inflated from R.layout.xlistview_bottom,
 * and hands clicks on that footer's button to whatever BottomViewListener was set. Each of the
 * three constructors calls initWithContext, which builds the footer and adds it with
 * addFooterView. BottomView is a non-static inner class, so its click handler reads the outer
 * list's listener field at click time. Because of that, setBottomViewListener may be called before
 * or after layout, and a click with no listener set does nothing.
 */
package com.ft.newguess.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ft.newguess.R;

/**
 * 自己定义的具有底部按钮的ListView，底部按钮的点击通过接口回调到相关的Activity中处理
 *
 */
public class ListViewWithBottomButton extends ListView {
	
	private BottomView bottomView;
	
    public ListViewWithBottomButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    public ListViewWithBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public ListViewWithBottomButton(Context context) {
        super(context);
        initWithContext(context);
    }
    
    /**
     * Runs inside construction, so the footer already exists before any adapter is set; each list
     * instance gets its own BottomView.
     */
    private void initWithContext(Context context){
    	bottomView=new BottomView(context);
    	this.addFooterView(bottomView);
    }
    
    private BottomViewListener listener;
    
    public void setBottomViewListener(BottomViewListener listener){
    	this.listener=listener;
    }
    
    /**
     * The view passed in is the footer button itself, as received by the button's own click
     * handler.
     */
    public interface BottomViewListener{
    	public void onClick(View view);
    }
    
    
    /**
     * 列表底部的按钮视图
     */
    public class BottomView extends LinearLayout {

        private Button btn;

        public BottomView(Context context) {
            super(context);
            initView(context);
        }

        public BottomView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            // Inflated with a null parent, so the layout params of the XML root are dropped; the
            // lines below add the view and then set fill-width, wrap-height params by hand.
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.xlistview_bottom, null);
            addView(moreView);
            moreView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            btn = (Button) moreView.findViewById(R.id.xlistview_bottom_btn1);
            btn.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if(listener!=null) listener.onClick(v);	
            	}
			});
        }

    }
    
}
