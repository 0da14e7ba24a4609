/*
 * LinearLayoutManager that turns off auto-measure and predictive item animations and ignores index
 * errors during layout.
 */
package com.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager
{
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        try
        {
            // An IndexOutOfBoundsException from the base layout ends this pass without a crash;
            // auto-measure is turned off after each pass that succeeds.
            super.onLayoutChildren(recycler, state);
            setAutoMeasureEnabled(false);
        }
        catch (IndexOutOfBoundsException e)
        {

        }
    }

    public WrapContentLinearLayoutManager(Context context)
    {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setAutoMeasureEnabled(false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        // With false, the layout runs no pre-layout pass for item animations.
        return false;
    }


}
