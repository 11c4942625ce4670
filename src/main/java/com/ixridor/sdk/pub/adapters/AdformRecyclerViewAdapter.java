package com.ixridor.sdk.pub.adapters;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdRecyclerViewItemBuilder;
import com.ixridor.sdk.utils.AdSize;

/**
 * Will wrap your adapter and on certain positions will display ads.
 * <p>
 * Adapter is wrapped so in case you want to add more item types, items will be added in order as it is now.
 */
public class AdformRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Ad view type
    public static final int AD_ITEM = -145;

    //It can not be null
    @NonNull
    private final RecyclerView.Adapter mOriginalAdapter;
    @NonNull
    private final AdformRecyclerViewAdParams mShowAdParams;

    @NonNull
    private final RecyclerView.AdapterDataObserver mAdapterDataObserver;

    private final int mMasterTag;

    private final AdSize mAdSize;

    public AdformRecyclerViewAdapter(@NonNull RecyclerView.Adapter adapter, int masterTag, AdSize adSize,
                                     @NonNull AdformRecyclerViewAdParams showAdParams) {
        if (adapter == null) {
            throw new IllegalArgumentException("adapter can not be null");
        }
        if (showAdParams == null) {
            throw new IllegalArgumentException("showAdParams can not be null");
        }
        // The value divides every position mapping, so zero would throw ArithmeticException later.
        // It is read again on every call, so it must stay the same for the adapter's lifetime.
        if (showAdParams.showAdEveryNTime() <= 0) {
            throw new IllegalStateException("show ad every value should be bigger than 0");
        }
        //save instances
        this.mOriginalAdapter = adapter;
        this.mMasterTag = masterTag;
        this.mAdSize = adSize;
        this.mShowAdParams = showAdParams;

        //Attach changing listeners for data set
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Both ends are mapped separately so the range also covers ads lying between them.
                // With N = 3, a change at original items 1..2 maps to real 1..3 and notifies 3
                // rows, including the ad at 2.
                int realEndPosition = getRealPosition(positionStart + itemCount - 1);
                int realStartPosition = getRealPosition(positionStart);
                int realCount = realEndPosition - realStartPosition + 1;
                notifyItemRangeChanged(realStartPosition, realCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // An insertion shifts every later ad slot, so only a full refresh stays correct
                // here.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemsRemoved) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        //need to notify data set changing
        this.mOriginalAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }


    public class AdformViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mAdContainer;

        public AdformViewHolder(RelativeLayout relativeLayout) {
            super(relativeLayout);
            mAdContainer = relativeLayout;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create ad view holder
        if (viewType == AD_ITEM) {
            //create relative layout to manipulate our ad layout params
            RelativeLayout wrapContainer = new RelativeLayout(parent.getContext());
            wrapContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            AdInline ad = AdRecyclerViewItemBuilder.init(parent.getContext(), mMasterTag, mAdSize, false);
            RelativeLayout.LayoutParams params = mShowAdParams.createAdRelativeLayoutParams();
            // A null from the params falls back to WRAP_CONTENT in both directions.
            if (params == null) {
                params = createAdLayoutParams();
            }
            wrapContainer.addView(ad, params );
            //return holder with added ad
            return new AdformViewHolder(wrapContainer);
        }
        // Every other view type goes to the original adapter. A type equal to AD_ITEM from that
        // adapter would be built as an ad instead.
        return mOriginalAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows carry no per-position data, so binding an ad holder does nothing.
        if (isAdAt(position)) {
            AdformViewHolder adHolder = (AdformViewHolder) holder;
        } else {
            // This subtracts position / N ads. With N = 3, real 4 maps to original 3 and real 6 to
            // original 4.
            int originalPosition = getOriginalPosition(position);
            //bind view of the original adapter
            mOriginalAdapter.onBindViewHolder(holder, originalPosition);
        }
    }

    /**
     * Using original position you can access adapter item. This method will fix position.
     *
     * @param position position which is used in list with ads
     * @return original position
     */
    public int getOriginalPosition(int position) {
        //find out how many ads has been placed before
        int adsBeforePosition = position / mShowAdParams.showAdEveryNTime();
        //calculate new position
        return position - adsBeforePosition;
    }

    /**
     * Will fix position so it includes ad position (it will be increased after ad).
     *
     * @param originalPosition original position
     */
    public int getRealPosition(int originalPosition) {
        //count how many ads are before the position
        int adsBeforePosition = Math.max(originalPosition, 0) /
                Math.max(mShowAdParams.showAdEveryNTime() - 1, 1);

        // This is the inverse of getOriginalPosition. With N = 3, original 2 gives 2 / 2
        // = 1 ad before it, so real 3. Original 4 gives 4 / 2 = 2, so real 6.
        return originalPosition + adsBeforePosition;
    }

    @Override
    public long getItemId(int position) {
        // -1 is RecyclerView.NO_ID. Ads, and adapters without stable ids, always report it.
        if (!mOriginalAdapter.hasStableIds()) {
            return -1;
        }
        if (isAdAt(position)) {
            return -1;
        }
        return mOriginalAdapter.getItemId(getOriginalPosition(position));
    }

    /**
     * Check was ad added at position.
     *
     * @param position position
     * @return true or false
     */
    public boolean isAdAt(int position) {
        // The position is shifted to one-based so the N-th row is the ad. With N = 3, positions 2,
        // 5 and 8 are ads.
        position++;
        if (position % mShowAdParams.showAdEveryNTime() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        //if ad should be create, return Ad_ITEM type
        if (isAdAt(position)) {
            return AD_ITEM;
        }
        //everything else will be redirected to original adapter
        int originalPosition = getOriginalPosition(position);
        return mOriginalAdapter.getItemViewType(originalPosition);
    }

    @Override
    public int getItemCount() {
        int originalItemCount = mOriginalAdapter.getItemCount();
        // The list ends with the last original item, so every ad before it counts. With N = 3,
        // 7 items give 3 ads and 10 rows (the last item at real position 9).
        return getRealPosition(originalItemCount - 1) + 1;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        // The framework throws IllegalStateException when stable ids change while observers are
        // registered, so this adapter's own observer is removed around the change. The super call
        // above follows the same rule for observers of this adapter.
        mOriginalAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        mOriginalAdapter.setHasStableIds(hasStableIds);
        mOriginalAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

/* Delegate methods to original adapter */

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Ad holders are created here rather than by the original adapter, so only other holders
        // are passed on.
        if (holder instanceof AdformViewHolder) {
            return super.onFailedToRecycleView(holder);
        }
        return mOriginalAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewAttachedToWindow(holder);
            return;
        }
        mOriginalAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewDetachedFromWindow(holder);
            return;
        }
        mOriginalAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdformViewHolder) {
            super.onViewRecycled(holder);
            return;
        }
        mOriginalAdapter.onViewRecycled(holder);
    }

    private RelativeLayout.LayoutParams createAdLayoutParams() {
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	 return layoutParams;
    }

}
