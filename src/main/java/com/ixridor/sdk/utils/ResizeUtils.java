/*
 * Positions a resized ad rectangle relative to a root rectangle. It clamps the position into the
 * root unless offscreen placement is allowed, and can shift it so a close button stays inside.
 */
package com.ixridor.sdk.utils;

import android.graphics.Rect;

import com.ixridor.sdk.utils.entities.ResizeProperties;

public class ResizeUtils {

    /**
     * Places the rect at the ad's top-left plus the offsets. When offscreen is disallowed, it
     * returns null for an oversized rect if rules are checked, and otherwise clamps it. For
     * example, with a root 0..1000 wide and left 900 at width 300, left becomes 700.
     */
    public static Rect calculateResizeRect(ResizeProperties rp, Rect rootRect, Rect adRect, boolean checkResizeRules) {
        int left = adRect.left + rp.getOffsetX();
        int top = adRect.top + rp.getOffsetY();
        Rect resizeRect = new Rect(left, top, left + rp.getWidth(), top + rp.getHeight());
        if (!rp.isAllowOffscreen()) {
            if (checkResizeRules && (resizeRect.width() > rootRect.width() || resizeRect.height() > rootRect.height())) {
                return null;
            }
            left = getMaxFromMin(rootRect.left, resizeRect.left, rootRect.right - resizeRect.width());
            top = getMaxFromMin(rootRect.top, resizeRect.top, rootRect.bottom - resizeRect.height());
            resizeRect.offsetTo(left, top);
        }

        return resizeRect;
    }

    /**
     * Clamps arg into [min, max]. When max is below min, min wins.
     */
    public static int getMaxFromMin(int min, int arg, int max) {
        return Math.max(min, Math.min(arg, max));
    }

    /**
     * Moves the given Rect in place and returns it. Right and bottom overhangs shift it back by
     * the resize rect's own overhang, and left and top overhangs snap to the root edge, overriding
     * those shifts.
     */
    public static Rect moveResizeRectByClosePosition(Rect resizeRect, Rect closebtnRect, Rect rootRect) {
        int left = resizeRect.left;
        int top = resizeRect.top;
        if (closebtnRect.right > rootRect.right) {
            left -= (resizeRect.right - rootRect.right);
        }
        if (closebtnRect.bottom > rootRect.bottom) {
            top -= (resizeRect.bottom - rootRect.bottom);
        }
        if (closebtnRect.left < rootRect.left) {
            left = rootRect.left;
        }
        if (closebtnRect.top < rootRect.top) {
            top = rootRect.top;
        }
        resizeRect.offsetTo(left, top);
        return resizeRect;
    }

}
