/*
 * Describes an expanded ad size together with custom-close and modal flags; only the two private
 * constructors build it, reached through the static factories. Negative pixel sizes are stored as
 * -1 through the overridden setters, which the base constructor already calls, and equals and
 * hashCode use the same six values.
 */
package com.ixridor.sdk.entities;

import java.io.Serializable;

public class ExpandProperties extends BaseExpansionProperties implements Serializable {

    private boolean useCustomClose;
    /**
     * Left false when the three-argument factory is used.
     */
    private boolean isModal;

    /**
     * Creates expand properties with the modal flag; sizes are given in dp.
     */
    public static ExpandProperties createExpandProperties(int widthIdDp, int heightInDp, boolean useCustomClose, boolean isModal) {
        return new ExpandProperties(widthIdDp, heightInDp, useCustomClose, isModal);
    }

    private ExpandProperties(int widthIdDp, int heightInDp, boolean useCustomClose, boolean isModal) {
        super(widthIdDp, heightInDp);

        this.useCustomClose = useCustomClose;
        this.isModal = isModal;
    }

    /**
     * Creates expand properties without the modal flag; sizes are given in dp.
     */
    public static ExpandProperties createExpandProperties(int width, int height, boolean useCustomClose) {
        return new ExpandProperties(width, height, useCustomClose);
    }

    private ExpandProperties(int widthInDp, int heightInDp, boolean useCustomClose) {
        super(widthInDp, heightInDp);

        this.useCustomClose = useCustomClose;
    }

    public boolean useCustomClose() {
        return useCustomClose;
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    public boolean isModal() {
        return isModal;
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // Runs during the base constructor too, so any negative pixel width from the dp conversion
        // ends up as -1 whatever its size; setWidth(-40) also stores -1.
        if (getWidth() < 0) {
            this.width = -1;
        }
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        if (getHeight() < 0) {
            this.height = -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not an ExpandProperties, null included, goes to the base equals, which
        // is Object identity here and so returns false.
        if (o instanceof ExpandProperties) {
            ExpandProperties expandProperties = (ExpandProperties) o;
            if (useCustomClose != expandProperties.useCustomClose)
                return false;
            if (isModal != expandProperties.isModal())
                return false;
            if (getWidth() != expandProperties.getWidth())
                return false;
            if (getHeight() != expandProperties.getHeight())
                return false;
            if (getWidthDp() != expandProperties.getWidthDp())
                return false;
            if (getHeightDp() != expandProperties.getHeightDp())
                return false;
        } else
            return super.equals(o);
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares with the usual 31 multiplier; for true,
        // false, width 10, height 20, dp 5 and 10 it goes 1, 31, 971, 30121, 933756, 28946446.
        int result = useCustomClose ? 1 : 0;
        result = 31 * result + (isModal ? 1 : 0);
        result = 31 * result + getWidth();
        result = 31 * result + getHeight();
        result = 31 * result + getWidthDp();
        result = 31 * result + getHeightDp();
        return result;
    }
}
