package com.ixridor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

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
@Config(application = ExampleApplication.class, shadows = ExampleLauncher.LoadingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // The contract request runs off the main thread; the main looper runs what it posts back.
        for (int i = 0; i < 500 && activity.heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Ad server stand-in at " + activity.adServer.getDomain() + " got:");
        for (AdServerStub.Request request : activity.adServer.getRequests()) {
            System.out.println("  " + request.method + " " + request.path);
        }
        System.out.println("Banner listeners heard: " + activity.heard);
        View container = findShownContainer(activity.getWindow().getDecorView());
        System.out.println("Banner container on screen: " + (container == null ? "none"
                : container.getClass().getSimpleName() + " " + container.getWidth() + "x" + container.getHeight()));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (container != null) {
            // Robolectric's WebView draws no page, so the container's place is outlined.
            int[] at = new int[2];
            container.getLocationInWindow(at);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            canvas.drawText("banner container", at[0] + 6, at[1] + container.getHeight() / 2 + 4, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawRect(at[0] + 1, at[1] + 1, at[0] + container.getWidth() - 1, at[1] + container.getHeight() - 1, paint);
        }
        File file = new File(System.getProperty("example.screenshot", "target/example/screenshot.png"));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    private static View findShownContainer(View view) {
        if (view instanceof BaseInnerContainer && view.isShown()) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShownContainer(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The browser's part, which Robolectric's WebView leaves out: each page it is given finishes
     * loading (its client hears onPageStarted and onPageFinished). It runs no script.
     */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }
}
