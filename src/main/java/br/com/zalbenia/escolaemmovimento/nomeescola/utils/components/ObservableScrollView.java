/*
 * Horizontal scroll view that passes each scroll position change on to one optional
 * ScrollListener, after the superclass has handled it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ScrollListener;

public class ObservableScrollView extends HorizontalScrollView
{

    private ScrollListener scrollListener = null;

    public ObservableScrollView(Context context)
    {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // l and t are the new horizontal and vertical scroll offsets, oldl and oldt the
            // previous ones; the view itself is passed so that one listener can serve several
            // views.
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }
}
