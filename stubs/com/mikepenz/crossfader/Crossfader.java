// Stand-in for com.mikepenz:crossfader (not served): puts a full and a mini view into one sliding
// panel beside the content and fades between them as the panel opens and closes.
package com.mikepenz.crossfader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.mikepenz.crossfader.view.CrossFadeSlidingPaneLayout;

/**
 * Builder setters only store values; build() must come after them and needs the content view
 * already attached to a parent, whose slot it takes. The getCrossFadeSlidingPaneLayout, crossFade
 * and isCrossFaded methods read the layout that build() creates, so they need build() to have run
 * first.
 */
public class Crossfader {

    private View content;
    private View first;
    private int firstWidth;
    private View second;
    private int secondWidth;
    private boolean gmailStyleSwipe;
    private CrossFadeSlidingPaneLayout crossFadeSlidingPaneLayout;

    public Crossfader withContent(View content) {
        this.content = content;
        return this;
    }

    public Crossfader withFirst(View first, int firstWidth) {
        this.first = first;
        this.firstWidth = firstWidth;
        return this;
    }

    public Crossfader withSecond(View second, int secondWidth) {
        this.second = second;
        this.secondWidth = secondWidth;
        return this;
    }

    public Crossfader withGmailStyleSwipe() {
        this.gmailStyleSwipe = true;
        return this;
    }

    /**
     * Takes the content's place in its parent: the panel (first and second stacked, firstWidth
     * wide) on the left, the content beside it from secondWidth on, so that the closed panel shows
     * only the second view.
     */
    public Crossfader build() {
        Context context = content.getContext();
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);

        crossFadeSlidingPaneLayout = new CrossFadeSlidingPaneLayout(context, first, second, secondWidth, gmailStyleSwipe);
        crossFadeSlidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);

        FrameLayout panel = new FrameLayout(context);
        panel.addView(first, new FrameLayout.LayoutParams(firstWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.addView(second, new FrameLayout.LayoutParams(secondWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        crossFadeSlidingPaneLayout.addView(panel, new SlidingPaneLayout.LayoutParams(firstWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        SlidingPaneLayout.LayoutParams contentParams = new SlidingPaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.leftMargin = secondWidth;
        crossFadeSlidingPaneLayout.addView(content, contentParams);

        crossFadeSlidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                crossFadeSlidingPaneLayout.setOffset(slideOffset);
            }

            @Override
            public void onPanelOpened(View panel) {
                crossFadeSlidingPaneLayout.setOffset(1);
            }

            @Override
            public void onPanelClosed(View panel) {
                crossFadeSlidingPaneLayout.setOffset(0);
            }
        });
        crossFadeSlidingPaneLayout.setOffset(0);

        parent.addView(crossFadeSlidingPaneLayout, index, params);
        return this;
    }

    public CrossFadeSlidingPaneLayout getCrossFadeSlidingPaneLayout() {
        return crossFadeSlidingPaneLayout;
    }

    public void crossFade() {
        if (isCrossFaded()) {
            crossFadeSlidingPaneLayout.closePane();
        } else {
            crossFadeSlidingPaneLayout.openPane();
        }
    }

    public boolean isCrossFaded() {
        return crossFadeSlidingPaneLayout.isOpen();
    }
}
