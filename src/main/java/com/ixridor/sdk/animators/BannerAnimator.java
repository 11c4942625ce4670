package com.ixridor.sdk.animators;

import android.content.Context;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Swaps the inner containers of an inline banner: on a refresh the new container comes in while
 * the one shown before goes out and is removed when the swap ends. The expand height follows the
 * banner's layout size.
 */
public class BannerAnimator extends BaseAnimator {

    public BannerAnimator(Context context, AdformEnum.AnimationType animationType, Dimen bannerSize, Listener listener) {
        super(context, animationType, bannerSize, listener);
    }

    public void setExpandHeight(Dimen bannerSize) {
        this.expandHeight = bannerSize;
    }

    /**
     * A banner only ever shows inner containers.
     */
    @Override
    public BaseInnerContainer getShown() {
        return (BaseInnerContainer) super.getShown();
    }
}
