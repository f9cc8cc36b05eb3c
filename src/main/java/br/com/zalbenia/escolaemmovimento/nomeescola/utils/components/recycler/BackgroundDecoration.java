/*
 * Fills the whole RecyclerView with one ColorDrawable before the rows are drawn, because
 * ItemDecoration.onDraw runs under the children.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.recycler;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

/**
 * Paints one colour behind the rows, so the gaps between them and the area a swiped row uncovers
 * show it.
 */
public class BackgroundDecoration extends RecyclerView.ItemDecoration {
    private ColorDrawable background;

    public BackgroundDecoration(ColorDrawable background) {
        this.background = background;
    }

    /**
     * The new colour shows from the next draw; nothing here invalidates the list.
     */
    public void setBackground(ColorDrawable background) {
        this.background = background;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        background.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        background.draw(c);
    }
}
