/*
 * Plugs into ItemTouchHelper to allow left and right swipes of the rows the SwipeListener accepts,
 * and reports each finished swipe by adapter position. canSwipe is asked per row before a swipe
 * can start. While the row moves, onChildDraw paints the uncovered strip and then lets the default
 * code translate the row.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.recycler;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Horizontal swipe of a row (no drag). The background colour and the icon are drawn in the area
 * the row uncovers. The listener decides which rows may be swiped and hears of each swipe.
 */
public class ArchiveSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public interface SwipeListener {
        boolean canSwipe(int position);

        void onSwiped(int position);
    }

    private ColorDrawable background;
    private Drawable icon;
    private SwipeListener listener;

    public ArchiveSwipeCallback(ColorDrawable background, Drawable icon, SwipeListener listener) {
        // Passing 0 drag directions and LEFT|RIGHT swipe directions, with onMove returning false,
        // keeps rows from ever being reordered.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.background = background;
        this.icon = icon;
        this.listener = listener;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!listener.canSwipe(viewHolder.getAdapterPosition())) {
            // Returning 0 swipe directions makes this row unswipeable.
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is 0 while the row rests, so nothing is painted then.
        if (dX != 0) {
            // The margin centres the icon vertically and is reused as its gap from the row's edge.
            // Example: a row from 0 to 1080 with height 200 and a 48x48 icon gives a margin of 76.
            // dX 300 paints 0 to 300 with the icon at 76. dX -300 paints 780 to 1080 with the icon
            // at 956.
            int margin = (item.getHeight() - icon.getIntrinsicHeight()) / 2;
            int top = item.getTop() + margin;
            int iconLeft;
            if (dX > 0) {
                background.setBounds(item.getLeft(), item.getTop(), item.getLeft() + (int) dX, item.getBottom());
                iconLeft = item.getLeft() + margin;
            } else {
                background.setBounds(item.getRight() + (int) dX, item.getTop(), item.getRight(), item.getBottom());
                iconLeft = item.getRight() - margin - icon.getIntrinsicWidth();
            }
            background.draw(c);
            icon.setBounds(iconLeft, top, iconLeft + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
            icon.draw(c);
        }
        // The default call moves the row by dX. Without it the row would not follow the finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
