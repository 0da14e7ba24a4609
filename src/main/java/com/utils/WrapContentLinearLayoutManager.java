package com.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager
{
    @Override
    public void V0(RecyclerView.w_2 recycler, RecyclerView.z_2 state)
    {
        // An IndexOutOfBoundsException from the superclass call is swallowed, so this pass returns
        // without rethrowing.
        try
        {
            super.V0(recycler, state);
            v1(false);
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
        v1(false);
    }

    @Override
    public boolean G1()
    {
        return false;
    }


}
