package com.ixridor.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.stubs.AdServerStub;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The example's one screen: sets the SDK up, points it at the ad server stand-in and shows an
 * inline banner by master tag. What the banner's listeners hear is kept in {@link #heard}.
 */
public class ExampleActivity extends Activity implements AdListener, AdStateListener {

    public static final int PUBLISHER_ID = 1;
    public static final int MASTER_TAG = 1234;

    final List<String> heard = new ArrayList<>();
    AdServerStub adServer;
    AdInline adInline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdformSDK.setPublisherIdAndCustomData(PUBLISHER_ID, null);
        // An app keeps the default ad server; here the stand-in on a free loopback port takes its place.
        adServer = AdServerStub.start().useForSdk();

        adInline = new AdInline(this);
        adInline.setMasterTagId(MASTER_TAG);
        adInline.setAdSize(new AdSize(320, 50));
        adInline.setListener(this);
        adInline.setStateListener(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(adInline, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        setContentView(root);
        adInline.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adInline.onResume();
    }

    @Override
    protected void onPause() {
        adInline.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adInline.destroy();
        adServer.stop();
        super.onDestroy();
    }

    @Override
    public void onAdLoadSuccess(AdInline adInline) {
        heard.add("onAdLoadSuccess");
    }

    @Override
    public void onAdLoadFail(AdInline adInline, String error) {
        heard.add("onAdLoadFail: " + error);
    }

    @Override
    public void onAdVisibilityChange(AdInline adInline, boolean isVisible) {
        heard.add("onAdVisibilityChange: " + isVisible);
    }

    @Override
    public void onAdOpen(AdInline adInline) {
        heard.add("onAdOpen");
    }

    @Override
    public void onAdClose(AdInline adInline) {
        heard.add("onAdClose");
    }
}
