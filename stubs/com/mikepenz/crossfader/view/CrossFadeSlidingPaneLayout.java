// Stand-in for com.mikepenz:crossfader (not served): the SlidingPaneLayout that fades the mini
// (second) view out and the full (first) view in as its panel opens.
package com.mikepenz.crossfader.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import app.ui.SlidingPanelListener;

public class CrossFadeSlidingPaneLayout extends SlidingPaneLayout implements SlidingPanelListener {

    private final View fullView;
    private final View partialView;
    private final int partialWidth;
    private final boolean gmailStyleSwipe;
    private boolean canSlide = true;

    public CrossFadeSlidingPaneLayout(Context context, View fullView, View partialView, int partialWidth, boolean gmailStyleSwipe) {
        super(context);
        this.fullView = fullView;
        this.partialView = partialView;
        this.partialWidth = partialWidth;
        this.gmailStyleSwipe = gmailStyleSwipe;
    }

    @Override
    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * 0 shows only the partial view, 1 only the full view; a hidden view takes no touches.
     */
    @Override
    public void setOffset(float offset) {
        fullView.setAlpha(offset);
        partialView.setAlpha(1 - offset);
        fullView.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
        partialView.setVisibility(offset == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Gmail style: while the panel is closed, a swipe moves it only when it starts on the strip of
     * content next to the partial view (as wide as the partial view); other touches stay with the
     * content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gmailStyleSwipe && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setCanSlide(isOpen() || ev.getX() < partialWidth * 2);
        }
        return canSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSlide && super.onTouchEvent(ev);
    }
}
