/*
 * Holds per-video playback options: whether to close after completion, whether to start muted,
 * when to show the close button, and an optional banner size. The defaults are closeOnComplete
 * true, muteOnInit true, close button HIDE and no banner size. clone copies each field and gives
 * the copy its own Dimen. writeToParcel and CREATOR write and read the same fields in the same
 * order.
 */
package com.ixridor.sdk.controllers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

/**
 * Holds video settings.
 * Use to customize how video
 */
public class VideoSettings implements Cloneable, Serializable, Parcelable{

    // Indicates what to do after playback completion
    boolean closeOnComplete = true;

    // Mute by default before start of media
    boolean muteOnInit = true;

    // Indicates when close button must be shown
    CloseButtonShowBehavior closeButtonShowBehavior = CloseButtonShowBehavior.HIDE;

    // Banner size that will fit the placement
    Dimen bannerSize;

    public void setBannerSize(Dimen bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setCloseOnComplete(boolean closeOnComplete) {
        this.closeOnComplete = closeOnComplete;
    }

    public void setMuteOnInit(boolean muteOnInit) {
        this.muteOnInit = muteOnInit;
    }

    public void setCloseButtonShowBehavior(CloseButtonShowBehavior closeButtonShowBehavior) {
        this.closeButtonShowBehavior = closeButtonShowBehavior;
    }

    // Getters

    /**
     * Checks if must close after completion
     * @return true if must close
     */
    public boolean isCloseOnComplete() {
        return closeOnComplete;
    }

    /**
     * Checks if audio state is mute on init
     * @return true mute on init
     */
    public boolean isMuteOnInit() {
        return muteOnInit;
    }

    public CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return closeButtonShowBehavior;
    }

    public Dimen getBannerSize() {
        return bannerSize;
    }

    /**
     * The int value is what gets written to parcels, and parseType maps it back; any unknown
     * number becomes HIDE.
     */
    public enum CloseButtonShowBehavior{HIDE(0), AFTER_COMPLETE(1), ALWAYS(2);

        int value;

        CloseButtonShowBehavior(int value){
            this.value = value;
        }

        public static CloseButtonShowBehavior parseType(int value){
            switch (value){
                case 0:
                    return HIDE;
                case 1:
                    return AFTER_COMPLETE;
                case 2:
                    return ALWAYS;
                default:
                    return HIDE;
            }
        }
    }

    @Override
    public VideoSettings clone(){
        VideoSettings clone = new VideoSettings();
        clone.closeButtonShowBehavior = closeButtonShowBehavior;
        clone.closeOnComplete = closeOnComplete;
        clone.muteOnInit = muteOnInit;

        // The copy gets a new Dimen made from the original, so the two objects do not share one
        // Dimen instance.
        if(bannerSize != null)
            clone.setBannerSize(new Dimen(bannerSize));

        return clone;
    }

    @Override
    public String toString() {
        return "VideoSettings{" +
                "closeOnComplete=" + closeOnComplete +
                ", muteOnInit=" + muteOnInit +
                ", closeButtonShowBehavior=" + closeButtonShowBehavior +
                ", bannerSize=" + bannerSize +
                '}';
    }

    //----------------------------------------------------------------------------------------------
    // Parcelable
    //----------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in createFromParcel: closeOnComplete,
        // muteOnInit, the behavior value, a banner presence flag, then the Dimen. Booleans are
        // written as 1 or 0.
        out.writeInt(closeOnComplete ? 1:0);
        out.writeInt(muteOnInit ? 1:0);
        out.writeInt(closeButtonShowBehavior.value);

        // The presence flag lets the reader skip the Dimen when bannerSize is null.
        out.writeInt(bannerSize != null ? 1:0);
        if(bannerSize != null) out.writeParcelable(bannerSize, flags);
    }

    public static final Parcelable.Creator<VideoSettings> CREATOR = new Parcelable.Creator<VideoSettings>() {
        public VideoSettings createFromParcel(Parcel in) {

            VideoSettings settings = new VideoSettings();
            // Any value other than 1 reads back as false.
            settings.closeOnComplete = in.readInt() == 1;
            settings.muteOnInit = in.readInt() == 1;
            // An unknown behavior number falls back to HIDE through parseType.
            settings.closeButtonShowBehavior = CloseButtonShowBehavior.parseType(in.readInt());

            if(in.readInt() == 1){
                // Dimen's class loader is passed so readParcelable can find Dimen's creator.
                settings.bannerSize = in.readParcelable(Dimen.class.getClassLoader());
            }

            return settings;
        }

        public VideoSettings[] newArray(int size) {
            return new VideoSettings[size];
        }
    };
}
