// Stand-in for the commonrecycleviewsdk RecyclerView library (not served by any registry): an adapter whose items may each have their own view type and layout.
package com.example.wangjingyun.commonrecycleviewsdk.adapter;

import android.content.Context;
import android.util.SparseIntArray;

import com.example.wangjingyun.commonrecycleviewsdk.listener.MultiItemTypeListener;

import java.util.List;

public abstract class MultiItemCommonAdapter<T> extends CommonRecycleViewAdapter<T> {
    private final MultiItemTypeListener typeListener;
    // view type -> layout, learnt as RecyclerView asks each position's type before creating its holder
    private final SparseIntArray layouts = new SparseIntArray();

    public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeListener typeListener) {
        super(context, datas, 0);
        this.typeListener = typeListener;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = typeListener.getItemViewType(position);
        layouts.put(viewType, typeListener.getLayoutId(position));
        return viewType;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
