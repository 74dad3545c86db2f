/*
 * Lets a RecyclerView placed inside a ScrollView take the full height of its items instead of
 * scrolling on its own.
 */
package com.evlaria.xqrider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于铺平ScrollView
 */
public class FlatRecyclerView extends RecyclerView {
    public FlatRecyclerView(Context context) {
        super(context);
    }

    public FlatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size within the bits a MeasureSpec leaves beside its
        // mode. AT_MOST with that size lets every row be measured and laid out.
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
