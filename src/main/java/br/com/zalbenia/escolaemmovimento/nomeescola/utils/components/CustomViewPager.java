package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager whose swiping can be turned off from XML.
 */
public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read the custom xml attribute that enables swiping.
        // If the attribute was not set in XML it will default to true.
        TypedArray a = context.obtainStyledAttributes(attrs,
                br.com.zalbenia.escolaemmovimento.nomeescola.R.styleable.CustomViewPager);

        try {
            // Index 0 is the first attribute in the CustomViewPager styleable.
            this.swipeEnabled = a.getBoolean(0, true);

        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off the pager neither intercepts nor handles touches, so children still get
        // them but a drag never changes page.
        return this.swipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipeEnabled ? super.onTouchEvent(event) : false;
    }

}
