package com.pelneno.mcmlite.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A window laid out beyond the screen limits is not resized for the soft keyboard. This resizes
 * the content view instead: to end at the keyboard's top while it shows, and back to full height
 * when it hides.
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private int visibleBottomPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        childOfContent = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
    }

    private void resizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        if (visible.bottom == visibleBottomPrevious)
            return;
        visibleBottomPrevious = visible.bottom;
        int fullHeight = childOfContent.getRootView().getHeight();
        int[] location = new int[2];
        childOfContent.getLocationOnScreen(location);
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        params.height = fullHeight - visible.bottom > fullHeight / 4 ? visible.bottom - location[1] : ViewGroup.LayoutParams.MATCH_PARENT;
        childOfContent.requestLayout();
    }
}
