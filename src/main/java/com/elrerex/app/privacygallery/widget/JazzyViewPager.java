/*
 * Extends ViewPager to transform the two pages on either side of the scroll position on each
 * scroll frame. Pages are known only through a position-to-view map, which the adapter fills with
 * setViewForPosition and removeView prunes. onPageScrolled looks up the pages at position and
 * position + 1 and, unless the effect is Standard, sets their rotation, pivot, scale, alpha,
 * translation or visibility from the scroll offset. At offset 0, and for every registered page
 * when the effect changes, views are reset so one effect's transforms do not carry into another.
 */
package com.elrerex.app.privacygallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that animates the two pages in view while paging, with the effect chosen by
 * setTransitionEffect. The adapter registers each page it creates with setViewForPosition.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, RotateUp, RotateDown, Accordion
    }

    /**
     * Scale of a ZoomIn page that is fully out of view.
     */
    private static final float ZOOM_MIN = 0.5f;
    /**
     * Largest tilt, in degrees, used by RotateUp and RotateDown.
     */
    private static final float ROTATE_MAX = 15.0f;

    /**
     * Keyed by adapter position; entries leave only through removeView or when setViewForPosition
     * overwrites a position.
     */
    private final Map<Integer, View> pageViews = new HashMap<>();
    private TransitionEffect effect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // A null effect falls back to Standard; every registered page is reset so no transform
        // from the previous effect stays.
        this.effect = effect == null ? TransitionEffect.Standard : effect;
        for (View v : pageViews.values()) {
            reset(v);
        }
    }

    public TransitionEffect getTransitionEffect() {
        return effect;
    }

    public void setViewForPosition(View view, int position) {
        pageViews.put(position, view);
    }

    public View findViewFromObject(int position) {
        return pageViews.get(position);
    }

    @Override
    public void removeView(View view) {
        // Removing through values() drops only the first entry that maps to this view.
        pageViews.values().remove(view);
        super.removeView(view);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // Swiping from page 2 toward page 3 reports position 2 with offset rising from 0 to 1, so
        // left is page 2 and right is page 3; either is null when not registered.
        View left = pageViews.get(position);
        View right = pageViews.get(position + 1);
        // Standard applies no transform, so pages move only by ViewPager's own scrolling.
        if (effect != TransitionEffect.Standard) {
            animatePages(left, right, offset);
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private void animatePages(View left, View right, float offset) {
        // Offset 0 means the pager is settled on a page, so both views are restored.
        if (offset == 0f) {
            reset(left);
            reset(right);
            return;
        }
        switch (effect) {
            case Tablet:
                // The left page turns up to 30 degrees while the right comes in from -30 to 0;
                // offset 0.25 gives left 7.5 and right -22.5.
                rotateY(left, 30.0f * offset, 0.5f);
                rotateY(right, -30.0f * (1 - offset), 0.5f);
                break;
            case CubeIn:
                // Each page pivots on the edge it shares with the other, left on its right edge
                // and right on its left edge, reaching 90 degrees at the far end.
                rotateY(left, 90.0f * offset, 1f);
                rotateY(right, -90.0f * (1 - offset), 0f);
                break;
            case CubeOut:
                rotateY(left, -90.0f * offset, 1f);
                rotateY(right, 90.0f * (1 - offset), 0f);
                break;
            case FlipHorizontal:
                flip(left, right, offset, true);
                break;
            case FlipVertical:
                flip(left, right, offset, false);
                break;
            case Stack:
                if (right != null) {
                    // The incoming page stays put under the outgoing one, which slides away.
                    right.setTranslationX(-(getWidth() + getPageMargin()) * (1 - offset));
                    right.setScaleX(1f);
                    right.setScaleY(1f);
                }
                if (left != null) {
                    // bringToFront keeps the outgoing page drawn above the incoming one translated
                    // beneath it.
                    left.bringToFront();
                }
                break;
            case ZoomIn:
                // With ZOOM_MIN 0.5, offset 0.25 gives the left page scale 0.875 and alpha 0.75,
                // and the right page scale 0.625 and alpha 0.25.
                zoom(left, 1 - offset);
                zoom(right, offset);
                break;
            case RotateUp:
                // RotateUp pivots at the top centre and RotateDown at the bottom centre; the left
                // page tilts away by up to ROTATE_MAX as the right returns upright.
                rotate(left, -ROTATE_MAX * offset, 0f);
                rotate(right, ROTATE_MAX * (1 - offset), 0f);
                break;
            case RotateDown:
                rotate(left, ROTATE_MAX * offset, 1f);
                rotate(right, -ROTATE_MAX * (1 - offset), 1f);
                break;
            case Accordion:
                if (left != null) {
                    // The left page shrinks toward its right edge while the right grows from its
                    // left edge; the two scales always sum to 1.
                    left.setPivotX(left.getWidth());
                    left.setPivotY(0);
                    left.setScaleX(1 - offset);
                }
                if (right != null) {
                    right.setPivotX(0);
                    right.setPivotY(0);
                    right.setScaleX(offset);
                }
                break;
            default:
                break;
        }
    }

    private static void rotateY(View v, float degrees, float pivotXFraction) {
        if (v == null) {
            return;
        }
        v.setPivotX(v.getWidth() * pivotXFraction);
        v.setPivotY(v.getHeight() * 0.5f);
        v.setRotationY(degrees);
    }

    private static void rotate(View v, float degrees, float pivotYFraction) {
        if (v == null) {
            return;
        }
        v.setPivotX(v.getWidth() * 0.5f);
        v.setPivotY(v.getHeight() * pivotYFraction);
        v.setRotation(degrees);
    }

    private static void zoom(View v, float visibleFraction) {
        if (v == null) {
            return;
        }
        // Linear from ZOOM_MIN at fraction 0 to 1 at fraction 1; alpha follows the fraction
        // directly.
        float scale = ZOOM_MIN + (1 - ZOOM_MIN) * visibleFraction;
        v.setPivotX(v.getWidth() * 0.5f);
        v.setPivotY(v.getHeight() * 0.5f);
        v.setScaleX(scale);
        v.setScaleY(scale);
        v.setAlpha(visibleFraction);
    }

    private void flip(View left, View right, float offset, boolean horizontal) {
        // Translating by page width plus margin cancels ViewPager's own scroll, so both pages turn
        // in place instead of sliding.
        float shift = (getWidth() + getPageMargin());
        if (left != null) {
            // The outgoing page turns over its centre and is hidden once it is edge-on.
            left.setVisibility(offset < 0.5f ? View.VISIBLE : View.INVISIBLE);
            left.setTranslationX(shift * offset);
            if (horizontal) {
                left.setRotationY(180.0f * offset);
            } else {
                left.setRotationX(-180.0f * offset);
            }
        }
        if (right != null) {
            // The swap at 0.5 is when both pages are edge-on, and exactly one of the two is
            // visible at any offset.
            right.setVisibility(offset >= 0.5f ? View.VISIBLE : View.INVISIBLE);
            right.setTranslationX(-shift * (1 - offset));
            if (horizontal) {
                right.setRotationY(-180.0f * (1 - offset));
            } else {
                right.setRotationX(180.0f * (1 - offset));
            }
        }
    }

    private static void reset(View v) {
        if (v == null) {
            return;
        }
        // Restores every property any effect sets, including the visibility that the flip effects
        // hide.
        v.setVisibility(View.VISIBLE);
        v.setTranslationX(0);
        v.setRotation(0);
        v.setRotationX(0);
        v.setRotationY(0);
        v.setScaleX(1);
        v.setScaleY(1);
        v.setAlpha(1);
    }
}
