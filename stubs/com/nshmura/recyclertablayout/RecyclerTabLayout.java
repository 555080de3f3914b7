/*
 * Stand-in for RecyclerTabLayout (com.nshmura, not served here): a horizontal RecyclerView of
 * tabs kept in step with a ViewPager, with a line under the current tab.
 */
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerTabLayout extends RecyclerView {
    private final Paint indicatorPaint = new Paint();
    private Adapter<?> adapter;

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setWillNotDraw(false);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setUpWithAdapter(final Adapter<?> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        adapter.setCurrentIndicatorPosition(adapter.getViewPager().getCurrentItem());
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentIndicatorPosition(position);
                adapter.notifyDataSetChanged();
                // Jumps once a page is selected; the library slides the indicator along with the
                // page while it scrolls.
                scrollToPosition(position);
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = adapter == null ? null : getLayoutManager().findViewByPosition(adapter.getCurrentIndicatorPosition());
        if (tab != null) {
            // The line is fixed at 3dp here; the library takes its height from a layout attribute.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    public abstract static class Adapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        private final ViewPager viewPager;
        private int indicatorPosition;

        public Adapter(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return viewPager;
        }

        public void setCurrentIndicatorPosition(int indicatorPosition) {
            this.indicatorPosition = indicatorPosition;
        }

        public int getCurrentIndicatorPosition() {
            return indicatorPosition;
        }
    }
}
