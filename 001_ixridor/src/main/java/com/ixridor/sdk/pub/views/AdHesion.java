/*
 * Wraps one AdInline child in a RelativeLayout that always fills its parent, pins the child to the
 * top or bottom edge and centres it horizontally. Every constructor ends in init, which parses the
 * XML attributes into a map, reads "ad_position" from it, builds the child from the same map and
 * adds it with params from defineLayoutParams. The child's id is saved with this view's state and
 * put back on restore, because Android matches a child's saved state to the child by its id. The
 * public ad and lifecycle methods pass straight through to the child.
 */
package com.ixridor.sdk.pub.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.CoreParameterController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.HashMap;

public class AdHesion extends RelativeLayout {
    private AdInline adInline;
    private int adViewId;
    private AdformEnum.AdPositionType adPositionType;




    public AdHesion(Context context) {
        super(context);
        init(null);
    }

    public AdHesion(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdHesion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public AdHesion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Each construction generates a fresh id, so a recreated view gets a new one until
     * onRestoreInstanceState puts the saved id back on the child.
     */
    private void init(AttributeSet attrs) {
        adViewId = Utils.generateViewId();

        HashMap<String, String> attributeHash = CoreParameterController.parseXmlLayoutParameters(attrs);
        adPositionType = AdformEnum.AdPositionType.parseType(attributeHash.get("ad_position"));

        adInline = new AdInline(getContext(), attributeHash);
        adInline.setId(adViewId);

        addView(adInline, defineLayoutParams(adPositionType));
    }

    /**
     * The child is MATCH_PARENT in both directions, and its vertical anchor comes from the type.
     * TOP aligns it to the parent's top, while BOTTOM and every other value align it to the
     * bottom. CENTER_HORIZONTAL is always added. For example, TOP gives full-size params with
     * ALIGN_PARENT_TOP and CENTER_HORIZONTAL. A null type throws NullPointerException at the
     * switch.
     */
    static LayoutParams defineLayoutParams(AdformEnum.AdPositionType type) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        switch (type) {
            case TOP: {
                layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
                break;
            }
            case BOTTOM: {
                layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                break;
            }
            default: {
                layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                break;
            }
        }

        layoutParams.addRule(CENTER_HORIZONTAL, TRUE);

        return layoutParams;
    }

    /**
     * Replacing the child's params takes effect at once, so the child moves on the next layout
     * pass without being rebuilt.
     */
    public void setAdPositionType(AdformEnum.AdPositionType value) {
        adPositionType = value;
        adInline.setLayoutParams(defineLayoutParams(value));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if(params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        super.setLayoutParams(params);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The super state is wrapped so the framework's own view state is kept alongside the child
        // id.
        SavedState myState = new SavedState(superState);
        myState.adViewId = adViewId;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state this class did not create is passed on whole; only a SavedState carries an id to
        // unwrap.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        adViewId = ss.adViewId;

        // Re-applying the saved id lets the child keep the identity it had before recreation.
        adInline.setId(adViewId);
    }

    /**
     * Parcel layout is the super state first, then one int. The Parcel constructor reads them in
     * that same order, and a change to one side needs the same change to the other.
     */
    private static class SavedState extends BaseSavedState {
        public int adViewId;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);

            adViewId = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(adViewId);
        }

        /**
         * The Parcelable contract needs this CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void loadAd() {
        // adInline is created in init, which every constructor runs, so these forwarding calls
        // never meet a null child.
        adInline.loadAd();
    }

    public void onResume() {
        adInline.onResume();
    }

    public void onPause() {
        adInline.onPause();
    }

    public void destroy() {
        adInline.destroy();
    }

    public void setDebugMode(boolean b) {
        adInline.setDebugMode(b);
    }

    public void setListener(AdListener listener) {
        adInline.setListener(listener);
    }

    public void setStateListener(AdStateListener stateListener) {
        adInline.setStateListener(stateListener);
    }

    public void setMasterTagId(int value) {
        adInline.setMasterTagId(value);
    }

    public void setAdSize(AdSize value) {
        adInline.setAdSize(value);
    }

    public void setBannerAnimationType(AdformEnum.AnimationType value) {
        adInline.setBannerAnimationType(value);
    }

    public void setModalPresentationStyle(AdformEnum.AnimationType value) {
        adInline.setModalPresentationStyle(value);
    }

    public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
        adInline.setDimOverlayEnabled(dimOverlayEnabled);
    }
}
