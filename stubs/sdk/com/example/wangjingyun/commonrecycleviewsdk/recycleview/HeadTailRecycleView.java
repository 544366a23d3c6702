// Stand-in for the commonrecycleviewsdk RecyclerView library (not served by any registry): a RecyclerView used from layouts.
package com.example.wangjingyun.commonrecycleviewsdk.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HeadTailRecycleView extends RecyclerView {
    public HeadTailRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
