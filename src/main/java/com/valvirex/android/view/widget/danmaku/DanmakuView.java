/*
 * Animates a list of scrolling text items. Each onDraw while shown draws every item, moves it one
 * step and removes it once it has left. A new invalidation is posted for the next animation frame
 * only while items remain. The loop ends when the list empties, or when hide stops the draw.
 * addItem and show start it again through invalidate.
 */
package com.valvirex.android.view.widget.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Scrolls its DanmakuItems across itself while shown; each item is dropped once it has left.
 */
public class DanmakuView extends View {

    /**
     * List order is the drawing order, so later items paint over earlier ones.
     */
    private final List<DanmakuItem> items = new ArrayList<>();
    private boolean showing;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(DanmakuItem item) {
        items.add(item);
        invalidate();
    }

    public void show() {
        showing = true;
        invalidate();
    }

    public void hide() {
        showing = false;
        invalidate();
    }

    public void clear() {
        items.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showing) {
            return;
        }
        Iterator<DanmakuItem> it = items.iterator();
        while (it.hasNext()) {
            DanmakuItem item = it.next();
            item.draw(canvas);
            item.move();
            // Removing through the iterator lets items drop out during the same pass without a
            // ConcurrentModificationException.
            if (item.isOut()) {
                it.remove();
            }
        }
        // With no items left no frame is requested, so nothing keeps drawing until addItem or show
        // invalidates again.
        if (!items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
