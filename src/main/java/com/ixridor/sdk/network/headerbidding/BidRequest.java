package com.ixridor.sdk.network.headerbidding;

import com.ixridor.sdk.network.controllers.CoreParameterController;
import com.ixridor.sdk.network.entities.AdformEnum.PlacementType;
import com.ixridor.sdk.utils.AdSize;

/**
 * Holds request parameters. The fields are package-private so BidLoader reads them directly.
 */
public class BidRequest {

    CoreParameterController coreParameterController;
    PlacementType placementType;

    /**
     * Package-private, so callers outside the package must go through Builder.
     */
    BidRequest(CoreParameterController coreParameterController, PlacementType placementType) {
        this.coreParameterController = coreParameterController;
        this.placementType = placementType;
    }

    public static class Builder {

        protected CoreParameterController coreParameterController;
        protected PlacementType placementType;

        /**
         * Defaults to an INLINE placement with a fresh parameter controller.
         */
        public Builder() {
            this.placementType = PlacementType.INLINE;
            coreParameterController = new CoreParameterController();
        }

        /**
         * Set unique master tag id. In case master tag is not set, build() throws an exception.
         *
         * @param id master tag id.
         * @return current instance of Builder class.
         */
        public Builder setMasterTag(int id) {
            coreParameterController.setMasterTagId(id);
            return this;
        }

        /**
         * Set requested banner ad size.
         * @return current instance of Builder class.
         */
        public Builder setAdSize(AdSize adSize) {
            coreParameterController.setAdSize(adSize);
            return this;
        }

        /**
         * Add multiple supported banner sizes.
         *
         * @param adSize requested banner ad sizes.
         * @return current instance of Builder class.
         */
        public Builder setSupportedSizes(AdSize... adSize) {
            // Passing no sizes passes an empty array.
            coreParameterController.setSupportedAdSizes(adSize);
            return this;
        }

        /**
         * Set ad type. Helps to define what kind of ad should be loaded.
         *
         * @param placementType requested ad type.
         * @return current instance of Builder class.
         */
        public Builder setPlacementType(PlacementType placementType) {
            // VIDEO is accepted here but rejected later by the BidLoader constructor.
            this.placementType = placementType;
            return this;
        }

        /**
         * Enable additional banner dimensions.
         *
         * @param isEnabled boolean value.
         * @return current instance of Builder class.
         */
        public Builder setEnableAdditionalDimensions(boolean isEnabled) {
            coreParameterController.setEnableAdditionalDimensions(isEnabled);
            return this;
        }
        /**
         * Set timeout limit in milliseconds for the bid request to the server.
         *
         * @param timeout int value.
         * @return current instance of Builder class.
         */
        public Builder setBidTimeOut(int timeout) {
            // The value is in milliseconds. BidLoader runs with no timer when it is 0 or less.
            coreParameterController.setRequestTimeOut(timeout);
            return this;
        }

        /**
         * Build the bid request.
         *
         * @return bid request
         */
        public BidRequest build() {

            // A master tag id of -1 counts as not set.
            if (coreParameterController.getMasterTagId() == -1) {
                throw new IllegalStateException("Master tag is not set");
            }

            // The builder's own controller is handed over, so later builder setter calls also
            // change this request.
            return new BidRequest(coreParameterController, placementType);
        }
    }
}
