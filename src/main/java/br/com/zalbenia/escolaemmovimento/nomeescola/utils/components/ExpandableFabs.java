/*
 * Layout holding a main floating button and a list of sub-buttons that slide between their own
 * layout position and the main button's position. A one-shot pre-draw pass measures each
 * sub-button's vertical offset to the main button, moves it there and keeps the offset as a Float
 * tag. onClick then toggles the expanded flag, animates every sub-button along its stored offset
 * and swaps the main button's icon. The offsets must be recorded before the first click, since the
 * slide animations read the tags.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableFabs extends RelativeLayout implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    private ViewGroup container;
    private LayoutInflater inflater;
    private boolean expanded = false;
    private List<View> subFabs;

    private FloatingActionButton mainFab;

    public ExpandableFabs(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.expandable_fabs_layout, this, true);
        subFabs = new ArrayList<View>();
        container = (ViewGroup) view.findViewById(R.id.fab_container);
    }

    private Animator createSlideIn(View child, float originalY) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(child, "translationY", 0, originalY);
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        slide.setDuration(duration);
        return slide;
    }

    private Animator createSlideOut(View child, float originalY) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(child, "translationY", originalY, 0);
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        slide.setDuration(duration);
        return slide;
    }

    private void expand() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>();
        for (View child : subFabs) {
            // The tag is the Float offset from initOffset, unboxed here; a sub-button without it
            // fails this cast.
            animatorList.add(createSlideIn(child, (float) child.getTag()));
        }
        set.playTogether(animatorList);
        set.start();
        animateIcon();
    }

    private void collapse() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>();
        for (View child : subFabs) {
            animatorList.add(createSlideOut(child, (float) child.getTag()));
        }
        set.playTogether(animatorList);
        set.start();
        animateIcon();
    }

    private void animateIcon()
    {
        Drawable drawable = mainFab.getDrawable();
        if(drawable instanceof Animatable) {
            ((Animatable)drawable).start();
        }
    }

    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The flag is flipped first, so becoming expanded runs collapse(), which slides the
            // sub-buttons from the main button out to their layout positions, and becoming
            // collapsed runs expand(), which slides them back over it.
            expanded = !expanded;

            if (expanded)
                collapse();
            else
                expand();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the icon becomes an animated drawable that is started at
                // once; older versions get a static add or remove icon.
                mainFab.setImageResource(expanded ? R.drawable.animated_plus : R.drawable.animated_minus);
                animateIcon();
            }
            else {
                mainFab.setImageResource( expanded ? R.drawable.ic_remove : R.drawable.ic_add );
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        // Unregisters itself so the offsets are measured only once, after layout has placed the
        // views.
        container.getViewTreeObserver().removeOnPreDrawListener(this);
        for (View child: subFabs) {
            this.initOffset(child);
        }

        return true;
    }

    private void initOffset(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Example: a main button at y 500 and a sub-button at y 300 give an offset of 200, and
            // translating by 200 stacks the sub-button over the main button.
            float offsetY = mainFab.getY() - view.getY();
            view.setTranslationY(offsetY);
            view.setTag(offsetY);
        }
    }

    public int getCount() {
        return subFabs.size();
    }

    public FloatingActionButton getMainFab()
    {
        return mainFab;
    }
}
