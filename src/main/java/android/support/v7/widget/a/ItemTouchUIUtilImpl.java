/*
 * Gives three ways to show a RecyclerView item being swiped or dragged, all driven by the
 * ItemTouchUIUtil calls. onSelected runs when an item is taken, onDraw and onDrawOver run every
 * frame with the offset dx, dy, and clearView runs at the end and must undo whatever the others
 * changed. Gingerbread paints a shifted copy and hides the real child. Honeycomb moves the real
 * child by translation. Lollipop adds a raised elevation on top of Honeycomb and keeps the old
 * value in a view tag until clearView.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.f.R;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchUIUtil;
import android.view.View;

class ItemTouchUIUtilImpl {
   /**
    * Draws the view through the canvas instead of moving it. The drag state is drawn from onDrawOver,
    * after the other children, and every other state is drawn from onDraw.
    */
   static class Gingerbread implements ItemTouchUIUtil {
      /**
       * Only the pixels move: drawChild paints the child into the shifted canvas while its layout
       * position and touch area stay put. For example, dx 40 paints it 40 units to the right.
       */
      private void draw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy) {
         // save/restore keeps the translation from affecting whatever is drawn next.
         canvas.save();
         canvas.translate(dx, dy);
         recyclerView.drawChild(canvas, view, 0L);
         canvas.restore();
      }

      public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int actionState, boolean active) {
         // Skipping drag here means a dragged child is painted exactly once per frame, in
         // onDrawOver.
         if(actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
            this.draw(canvas, recyclerView, view, dx, dy);
         }

      }

      public void clearView(View view) {
         view.setVisibility(View.VISIBLE);
      }

      public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int actionState, boolean active) {
         if(actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            this.draw(canvas, recyclerView, view, dx, dy);
         }

      }

      public void onSelected(View view) {
         // INVISIBLE keeps the child's layout space but stops the normal child pass from painting
         // it, so only the shifted copy shows until clearView.
         view.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Every override ends in super, so the Honeycomb translation is still applied and reset.
    */
   static class Lollipop extends Honeycomb {
      // highest elevation among the other children
      private float findMaxElevation(RecyclerView recyclerView, View except) {
         int childCount = recyclerView.getChildCount();
         float max = 0.0F;

         float next;
         // max starts at 0, so with no other children, or only ones at 0 or below, the dragged
         // view is set to 1.
         for(int i = 0; i < childCount; max = next) {
            View child = recyclerView.getChildAt(i);
            next = max;
            if(child != except) {
               float elevation = ViewCompat.getElevation(child);
               next = max;
               if(elevation > max) {
                  next = elevation;
               }
            }

            ++i;
         }

         return max;
      }

      public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int actionState, boolean active) {
         // The tag is set only on the first active call. While it is present, later frames do not
         // raise the elevation again.
         if(active && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            // Read before the change below, so clearView can put the original value back.
            Float previous = ViewCompat.getElevation(view);
            // Raised one unit above the tallest other child, so with siblings at 2 and 4 the view
            // goes to 5.
            ViewCompat.setElevation(view, 1.0F + this.findMaxElevation(recyclerView, view));
            view.setTag(R.id.item_touch_helper_previous_elevation, previous);
         }

         super.onDraw(canvas, recyclerView, view, dx, dy, actionState, active);
      }

      public void clearView(View view) {
         Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
         // Only a Float left by onDraw is restored; a view that was never raised keeps its
         // elevation.
         if(tag != null && tag instanceof Float) {
            ViewCompat.setElevation(view, ((Float)tag).floatValue());
         }

         // Cleared even when no Float was stored, so the next active call records a fresh
         // elevation.
         view.setTag(R.id.item_touch_helper_previous_elevation, null);
         super.clearView(view);
      }
   }

   /**
    * Moves the view by setting its translation; clearView resets both axes to 0. onDrawOver and
    * onSelected do nothing.
    */
   static class Honeycomb implements ItemTouchUIUtil {
      /**
       * Sets the translation rather than adding to it, so dx and dy are the whole offset from the
       * layout position; drag and swipe are handled alike.
       */
      public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int actionState, boolean active) {
         ViewCompat.setTranslationX(view, dx);
         ViewCompat.setTranslationY(view, dy);
      }

      public void clearView(View view) {
         ViewCompat.setTranslationX(view, 0.0F);
         ViewCompat.setTranslationY(view, 0.0F);
      }

      public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int actionState, boolean active) {
      }

      public void onSelected(View view) {
      }
   }
}
