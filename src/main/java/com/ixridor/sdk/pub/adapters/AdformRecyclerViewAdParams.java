package com.ixridor.sdk.pub.adapters;

import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * These are parameters that allows to manipulate ad placement in your list.
 */
public interface AdformRecyclerViewAdParams {
    /**
     * Method indicated that should ad be displayed every n-th time.
     * For example, when it will return value - 3 first ad view will be displayed on 3rd position in list,
     * after it on 6th, then 9th ...
     *
     * @return value bigger than 0
     */
    int showAdEveryNTime();

    /**
     * You need to create layout params which will be used for each ad that will be displayed in your list.
     *
     * @return layout params
     */
    @Nullable
    RelativeLayout.LayoutParams createAdRelativeLayoutParams();
}
