package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Carrier info as a JSON object under "carrier", holding "name", "mcc" and "mnc". Each child is
 * added only when it has a value.
 */
public class RTBCarrierProperty extends CombinedMraidProperty {

    public static final String KEY = "carrier";

    private RTBCarrierProperty(Context context) {
        super(KEY, null);
        useQuotesByDefault = true;
        useQuotesByDefaultOnChildren = true;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String carrierName = telephonyManager.getNetworkOperatorName();
        // Checking if name is set
        if (carrierName != null && carrierName.length() == 0) {
            carrierName = null;
        }

        String code = telephonyManager.getNetworkOperator();

        // We are only interested in SIM card info.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            code = telephonyManager.getSimOperator();
        }

        String mcc = null;
        String mnc = null;

        // Codes consist from MCC and MNC - first 1-3 characters belong to MCC (i. e. 520)
        // remaining characters are MNC (i. e. 119) parsing appropriately
        if (code != null) {
            // mncLength gives the MCC length, at most 3. For example, "520119" splits into mcc
            // "520" and mnc "119", and "52" gives mcc "52" with mnc unset.
            mcc = code.substring(0, mncLength(code));
            // Checking if MCC is set
            if (mcc.length() == 0) {
                mcc = null;
            }

            mnc = code.substring(mncLength(code));
            // Checking if MNC is set
            if (mnc.length() == 0) {
                mnc = null;
            }
        }

        addProperty("name", carrierName);
        if (mcc != null) {
            addProperty("mcc", Integer.parseInt(mcc));
        }
        if (mnc != null) {
            addProperty("mnc", Integer.parseInt(mnc));
        }

        // if any of the items is available then send {}. In case all are null throw away this property;
        if (carrierName == null && mcc == null && mnc == null) {
            throw new IllegalArgumentException("No carrier was found");
        }
    }

    /**
     * A value of -1 for mcc or mnc means it is left out.
     */
    private RTBCarrierProperty(String carrierName, int mcc, int mnc) {
        super(KEY, null);
        useQuotesByDefault = true;
        useQuotesByDefaultOnChildren = true;
        addProperty("name", carrierName);
        if (mcc != -1) {
            addProperty("mcc", mcc);
        }
        if (mnc != -1) {
            addProperty("mnc", mnc);
        }
    }

    public static RTBCarrierProperty createWithContext(Context context) {
        // Without a context the result has no mcc or mnc and a null name.
        if (context == null) {
            // create anyway but without properties
            return new RTBCarrierProperty(null, -1, -1);
        }
        try {
            return new RTBCarrierProperty(context);
        } catch (IllegalArgumentException e) {
            // A device with no name, MCC or MNC gets null, not an empty carrier object.
            return null;
        }
    }

    public static RTBCarrierProperty createWithProperties(String carrierName, int mcc, int mnc) {
        return new RTBCarrierProperty(carrierName, mcc, mnc);
    }

    private int mncLength(String mncMccCombined) {
        return Math.min(3, mncMccCombined.length());
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
