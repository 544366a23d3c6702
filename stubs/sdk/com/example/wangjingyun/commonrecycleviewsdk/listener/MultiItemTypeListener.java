// Stand-in for the commonrecycleviewsdk RecyclerView library (not served by any registry): tells a MultiItemCommonAdapter each position's view type and layout.
package com.example.wangjingyun.commonrecycleviewsdk.listener;

public interface MultiItemTypeListener {
    int getLayoutId(int position);

    int getItemViewType(int position);
}
