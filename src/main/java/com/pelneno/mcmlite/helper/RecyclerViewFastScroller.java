/*
 * setViewsToUse must run before the handle can work. Until then the handle is null, touches fall
 * through to LinearLayout, and list scrolls are ignored. setRecyclerView must be called before any
 * drag, because scrollListTo reads the list. While a drag is in progress the handle is selected,
 * which stops the list's own scroll updates from moving it.
 */
package com.pelneno.mcmlite.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A handle beside a RecyclerView: dragging it scrolls the list, and a bubble beside it shows the
 * text the adapter gives for the reached position when the adapter is a BubbleTextGetter. The
 * handle follows the list when the list itself scrolls. The adapter is looked up on each drag,
 * so it may be set after setRecyclerView.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal orientation keeps the inflated bubble and handle side by side.
        setOrientation(HORIZONTAL);
        // Turns off child clipping, so children are not cut to their own bounds.
        setClipChildren(false);
    }

    public void setViewsToUse(@LayoutRes int layoutId, @IdRes int bubbleId, @IdRes int handleId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        bubble = findViewById(bubbleId);
        // The bubble starts hidden and appears only while a drag reaches text.
        bubble.setVisibility(INVISIBLE);
        handle = findViewById(handleId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Does nothing before the views are set, and nothing while a finger drags the
                // handle, so the list does not fight the finger.
                if (handle == null || handle.isSelected())
                    return;
                // Maps the scroll offset onto this view's height. For example, a range of 2000
                // minus an extent of 500 gives 1500; an offset of 750 on a 400-pixel view gives y
                // 200, the middle. Content that fits on screen gives 0.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setPositions(range <= 0 ? 0 : getHeight() * rv.computeVerticalScrollOffset() / (float) range);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the handle are not consumed, so they reach the views beneath.
                if (event.getX() < handle.getX())
                    return false;
                // There is no break: the down event falls through to the move case, so the first
                // touch already positions the handle and scrolls the list.
                handle.setSelected(true);
            case MotionEvent.ACTION_MOVE:
                setPositions(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                // On release the handle stays where it was left, and the bubble hides.
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0)
            return;
        int count = adapter.getItemCount();
        // The position is the fraction of height times count, clamped. For example, a height of
        // 400 with 50 items and y 200 gives 25; y 400 gives 50, clamped to 49; a negative y gives
        // 0.
        int position = Math.max(0, Math.min(count - 1, (int) (y / getHeight() * count)));
        // scrollToPositionWithOffset puts the item at the top, while scrollToPosition only brings
        // it into view.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        else
            recyclerView.scrollToPosition(position);
        String text = adapter instanceof BubbleTextGetter ? ((BubbleTextGetter) adapter).getTextToShowInBubble(position) : null;
        bubble.setText(text);
        // The bubble shows only when the adapter supplied text.
        bubble.setVisibility(text == null ? INVISIBLE : VISIBLE);
    }

    private void setPositions(float y) {
        // Centres the handle on y, kept within the view. For a 400-pixel view and a 40-pixel
        // handle, y 10 gives 0 and y 395 gives 360.
        handle.setY(Math.max(0, Math.min(getHeight() - handle.getHeight(), y - handle.getHeight() / 2f)));
        // Sets the bubble's bottom edge at y, kept within the view.
        bubble.setY(Math.max(0, Math.min(getHeight() - bubble.getHeight(), y - bubble.getHeight())));
    }

    /**
     * An adapter implements this to supply the bubble text for a position.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }
}
