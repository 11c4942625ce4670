package com.ixridor.sdk.mraid.properties;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder;

/**
 * Carrier name, MCC and MNC; empty strings are stored as null so that toJson can skip them.
 */
public class MraidCarrierProperty extends MraidBaseProperty {

    private String mName;
    private String mMcc;
    private String mMnc;

    private MraidCarrierProperty(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");

        mName = telephonyManager.getNetworkOperatorName();
        if(mName!=null&&mName.length()==0)
            mName=null;

        // On CDMA phones with a ready SIM the SIM operator is used instead of the network operator
        String networkOperator = telephonyManager.getNetworkOperator();
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                networkOperator = telephonyManager.getSimOperator();
            }
        }

        if (networkOperator != null) {
            // The first three characters at most become mMcc and the rest mMnc, so "310260" gives
            // "310" and "260"; three characters or fewer leave mMnc null.
            mMcc = networkOperator.substring(0, mncLength(networkOperator));
            if(mMcc!=null&&mMcc.length()==0)
                mMcc=null;
            mMnc = networkOperator.substring(mncLength(networkOperator));
            if(mMnc!=null&&mMnc.length()==0)
                mMnc=null;
        } else {

            mMcc = null;
            mMnc = null;

        }
    }

    public MraidCarrierProperty(String name,String mcc, String mnc) {
        this.mName = name;
        this.mMcc = mcc;
        this.mMnc = mnc;
    }

    /**
     * Caps the split point at the string length so substring never runs past the end.
     */
    private int mncLength(String networkOperator){
        return Math.min(3, networkOperator.length());
    }

    /**
     * Creates a MRAID Carrier object with the given parameters.
     *
     * @param name the Carrier name
     * @param mcc the mcc
     * @param mnc the mnc
     * @return a MraidCarrierProperty instance
     */
    public static MraidCarrierProperty createWithProperties(String name,String mcc, String mnc) {
        return new MraidCarrierProperty(name,mcc,mnc);
    }

    /**
     * Creates a MRAID device Carrier with the given context.
     *
     * @param context the Context to determine the carrier from
     * @return a MraidCarrierProperty instance
     */
    public static MraidCarrierProperty createWithContext(Context context) {
        return new MraidCarrierProperty(context);
    }

    @Override
    public String toJson() {
        try {
            // Returns null when no field is known, so no carrier entry is produced.
            if(mName==null&&mMnc==null&&mMcc==null){
                return null;
            }
            RequestPropertyBuilder header = RequestPropertyBuilder.startJsonBuilder().setIgnoreNull(true);
            header.addProperty("name",mName).addProperty("mcc",mMcc).addProperty("mnc",mMnc);
            // The result is the text "carrier : " followed by the built JSON, not a bare JSON
            // object.
            return "carrier : " + header.build();
        } catch (AdParameterException e) {
            Log.e(e.getMessage());
            return null;
        }
    }

    @Override
    public String toGet() {
        return null;
    }

    @Override
    public String getKey() {
        return "carrier";
    }
}
