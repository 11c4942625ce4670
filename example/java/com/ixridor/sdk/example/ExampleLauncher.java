package com.ixridor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the example under Robolectric (mvn -B -Pexample test): runs ExampleActivity until its
 * banner's listeners hear something, prints what they heard and saves a screenshot of the
 * Activity to the file named by the system property example.screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; //DBG
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // The contract request runs off the main thread; the main looper runs what it posts back.
        for (int i = 0; i < 500 && activity.heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        { //DBG
            java.lang.reflect.Field tf = com.ixridor.sdk.pub.views.AdInline.class.getDeclaredField("tempLayout"); tf.setAccessible(true);
            android.view.ViewGroup tl = (android.view.ViewGroup) tf.get(activity.adInline);
            System.out.println("DBG temp children " + tl.getChildCount() + " inline children " + activity.adInline.getChildCount());
            if (tl.getChildCount() > 0) { com.ixridor.sdk.containers.SingleInnerContainer c = (com.ixridor.sdk.containers.SingleInnerContainer) tl.getChildAt(0);
              org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = shadowOf(c.getWebView()).getLastLoadDataWithBaseURL();
              System.out.println("DBG page " + (d == null ? null : d.data)); System.out.println("DBG client " + shadowOf(c.getWebView()).getWebViewClient()); }
        } //DBG
        System.out.println("Ad server stand-in: " + activity.adServer.getDomain());
        System.out.println("Requests: " + activity.adServer.getRequests(""));
        System.out.println("Listeners heard: " + activity.heard);
        File file = new File(System.getProperty("example.screenshot", "target/example/screenshot.png"));
        file.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
