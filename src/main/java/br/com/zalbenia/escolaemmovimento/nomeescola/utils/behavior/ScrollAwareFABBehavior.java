package br.com.zalbenia.escolaemmovimento.nomeescola.utils.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior that reacts to nested scrolling by changing the FAB's visibility through its a() and
 * b() calls.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * The (Context, AttributeSet) signature is what lets the behavior be named from XML; both
     * arguments are ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    /**
     * Accepts every nested scroll on axis value 2 and defers to the superclass for the rest.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // 2 is the vertical scroll axis
        return nestedScrollAxes == 2 || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Acts only when visibility disagrees with scroll direction: positive dyConsumed while
        // VISIBLE calls b(), negative while not VISIBLE calls a().
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
