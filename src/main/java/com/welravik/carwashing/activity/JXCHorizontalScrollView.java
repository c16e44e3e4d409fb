/*
 * Horizontal scroll view that, after the base class handles a scroll, passes each new and old
 * offset to an optional listener.
 */
package com.welravik.carwashing.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class JXCHorizontalScrollView extends HorizontalScrollView {
    public JXCHorizontalScrollView(Context context) {
        super(context);
    }

    public JXCHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds one listener; setting another replaces it, and null stops the callbacks.
     */
    protected ScrollChageListener mScrollChageListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(mScrollChageListener!=null){
            mScrollChageListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

    public void setScrollLIstener(ScrollChageListener listener){
        this.mScrollChageListener = listener;

    }

    /**
     * Protected, so only classes in this package or subclasses can implement it.
     */
    protected interface ScrollChageListener{
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
