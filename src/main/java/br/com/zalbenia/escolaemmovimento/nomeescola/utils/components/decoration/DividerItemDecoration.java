/*
 * Reserves space below every row in getItemOffsets and paints the divider into that space in
 * onDraw, both sized by the divider's intrinsic height.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under each row of a vertical list. Without a drawable, the theme's
 * listDivider is used.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            // Reads the theme's listDivider attribute. The TypedArray has to be recycled once the
            // drawable is taken from it.
            TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = attributes.getDrawable(0);
            attributes.recycle();
        }
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Left and right follow the list's padding, so the line spans the padded content width
        // rather than the full view.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: a 2 px divider under a row whose bottom is at 100 with a 0 margin gets
            // bounds 100 to 102, which is exactly the gap getItemOffsets reserved.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
