/*
 * Holds the playback options for a video ad: close on completion, mute on start, when the close
 * button appears, and an optional banner size. The same fields travel three ways: clone builds a
 * new instance and copies the banner size, Serializable covers Java serialization, and the
 * Parcelable methods write and read ints in one fixed order. The close-button behaviour is stored
 * in a parcel as its int value and turned back with parseType.
 */
package com.ixridor.sdk.controllers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.sdk.network.entities.Dimen;

import java.io.Serializable;

public class VideoSettings implements Cloneable, Serializable, Parcelable {
    boolean closeOnComplete = true;
    boolean muteOnInit = true;
     /**
      * The defaults close the player on completion, start muted and never show a close button.
      */
     CloseButtonShowBehavior closeButtonShowBehavior = CloseButtonShowBehavior.HIDE;

    public enum CloseButtonShowBehavior {
        HIDE(0),
        AFTER_COMPLETE(1),
        ALWAYS(2);

        /**
         * This is the int written to a parcel; parseType maps it back.
         */
        int value;

        CloseButtonShowBehavior(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than 0, 1 or 2 maps to HIDE. For example, 5 gives HIDE, so an unknown
         * value from a parcel hides the button rather than throwing.
         */
        public static CloseButtonShowBehavior parseType(int type) {
            switch (type) {
                case 0:
                    return HIDE;
                case 1:
                    return AFTER_COMPLETE;
                case 2:
                    return ALWAYS;
            }
            return HIDE;
        }
    }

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

    public boolean isCloseOnComplete() {
        return closeOnComplete;
    }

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
     * A new object is built instead of calling super.clone; bannerSize is copied through Dimen's
     * copy constructor, so the clone does not share it.
     */
    @Override
    public VideoSettings clone() {
        VideoSettings clone = new VideoSettings();
        clone.closeButtonShowBehavior = this.closeButtonShowBehavior;
        clone.closeOnComplete = this.closeOnComplete;
        clone.muteOnInit = this.muteOnInit;
        if (this.bannerSize != null)
            clone.setBannerSize(new Dimen(this.bannerSize));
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0; createFromParcel must read the fields in this exact
        // order.
        dest.writeInt(closeOnComplete?1:0);
        dest.writeInt(muteOnInit?1:0);
        dest.writeInt(closeButtonShowBehavior.getValue());
        // A presence flag comes before the optional size, so the reader knows whether a parcelable
        // follows.
        dest.writeInt(bannerSize!=null?1:0);
        if(bannerSize!=null)
            dest.writeParcelable(bannerSize,flags);
    }

    public static final Parcelable.Creator<VideoSettings> CREATOR = new Creator<VideoSettings>() {
        @Override
        public VideoSettings createFromParcel(Parcel source) {
            VideoSettings settings = new VideoSettings();
            // Only 1 counts as true, so any other int reads as false.
            settings.closeOnComplete = source.readInt()==1;
            settings.muteOnInit = source.readInt()==1;
            settings.closeButtonShowBehavior = CloseButtonShowBehavior.parseType(source.readInt());
            // With the flag at 0 no size is read and bannerSize stays null.
            if(source.readInt()==1) {
                settings.bannerSize = source.readParcelable(Dimen.class.getClassLoader());
            }

            return settings;
        }

        @Override
        public VideoSettings[] newArray(int size) {
            return new VideoSettings[size];
        }
    };
}
