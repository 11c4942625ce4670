/*
 * Static helpers shared across the ad SDK: dp/px conversion with the shared device density,
 * screen, status-bar and navigation-bar measurement, wrapping ad markup in an HTML page with the
 * MRAID script and a load-event hook, caching remote web resources in internal storage, opening
 * links, building mediation objects by reflection and reading VAST mid-roll schedules. The only
 * state the class owns is the atomic counter behind generateViewId. Other methods read
 * BaseCoreContainer.deviceDensity, SDK-wide settings from AdformSDK, or the ad service reached
 * through the application context. pullScreenSize relies on getNavBarHeight, which relies on
 * hasImmersive. loadWebCache reads back files that saveWebCache wrote, using the same directory
 * and naming rule. Many methods return null, zero or false on null input instead of throwing.
 */
package com.ixridor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.AdBrowser;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.MediationContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.InterstitialMediationLoader;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.vast.VASTAd;
import com.ixridor.sdk.entities.vast.VASTExtensions;
import com.ixridor.sdk.entities.vast.VASTMidRollSchedule;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.BaseWorldEvents;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.mraid.properties.MraidRandomNumberProperty;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.pub.BannerLoadingBehaviour;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Common SDK utils.
 */
public class Utils {

    public static final String TAG = "AdformSdk";
    /**
     * Subdirectory of the app's internal files directory where saveScreenshot writes its JPEG
     * files.
     */
    public static final String ASSETS_DIR = "adform_assets";
    /**
     * Subdirectory of the internal files directory shared by saveWebCache and loadWebCache; both
     * build file names inside it the same way.
     */
    private static final String WEB_CACHE_DIR = "adform_web_cache";
    /**
     * MIME type set on an ACTION_INSERT intent so that isCalendarSupported can ask whether any
     * activity handles creating a calendar event.
     */
    private static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

    /**
     * Callback for determineStatusBarVisibility, invoked after a layout pass rather than during
     * the call that registers it.
     */
    public interface StatusBarSizeListener {
        void onStatusBarVisibilityChange(boolean isVisible);
    }

    /**
     * Creates a default dimen for Ad container.
     *
     * @param context context.
     * @return Dimen object.
     */
    public static Dimen createDefaultDimen(Context context) {
        // The default size is held in dp, so it is scaled by density and rounded to the nearest
        // pixel; for example a 320 dp width at density 2.0 gives (int)(640 + 0.5) = 640 px.
        float density = context.getResources().getDisplayMetrics().density;
        return new Dimen((int) (Utils.getWidthDeviceType(context) * density + 0.5f),
                (int) (Utils.getHeightDeviceType(context) * density + 0.5f));
    }

    /**
     * Returns a default device height depending on whether it is a mobile or tablet.
     *
     * @param context context.
     * @return height in dp.
     */
    public static float getHeightDeviceType(Context context) {
        return CoreUtils.isTablet(context) ? CoreConstants.TABLET_HEIGHT : CoreConstants.PHONE_HEIGHT;
    }

    /**
     * Returns a default device width depending on whether it is a mobile or tablet.
     *
     * @param context context.
     * @return width in dp.
     */
    public static float getWidthDeviceType(Context context) {
        return CoreUtils.isTablet(context) ? CoreConstants.TABLET_WIDTH : CoreConstants.PHONE_WIDTH;
    }

    /**
     * Transform pixels to density-independent pixels.
     *
     * @param px
     * @return value in dp
     */
    public static int pxToDp(final int px) {
        // Uses the density stored on BaseCoreContainer, so it must be set before this is called.
        // Floor truncates: 301 px at density 2.0 gives 150 dp.
        return (int) Math.floor(px / BaseCoreContainer.deviceDensity);
    }

    /**
     * Transform density-independent pixels to pixels.
     *
     * @param dp
     * @return value in px
     */
    public static int dpToPx(final int dp) {
        // Also floors, so 3 dp at density 1.5 gives 4.5, which becomes 4 px; a round trip through
        // pxToDp and dpToPx can lose a pixel.
        return (int) Math.floor(dp * BaseCoreContainer.deviceDensity);
    }

    /**
     * Checks whether the given intent is available on the device.
     *
     * @param context context.
     * @return true if the intent is available, otherwise false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();

        // Flags 0 lists every activity that matches the intent; one match is enough to report it
        // as available.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;

    }

    /**
     * Checks calendar support on device.
     *
     * @param context context.
     * @return true if calendar is supported.
     */
    public static boolean isCalendarSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType(ANDROID_CALENDAR_CONTENT_TYPE);
        // Needs API 15 or higher as well as an activity that accepts an insert of the calendar
        // event content type.
        return Build.VERSION.SDK_INT > 14 && isIntentAvailable(context, intent);
    }

    public static String wrapJavascriptContent(String content, boolean isSmart) {
        String htmlStyle = "";
        String bodyStyle = "";
        // Smart banners get a full-width html element and a centered body; other banners get a
        // body with no margin or padding so the creative sits at the top-left corner.
        if (isSmart) {
            htmlStyle = " style='width:100%;'";
            bodyStyle = " style=\"margin: 0 auto; position:relative; display: block; text-align: center;\"";
        } else {
            bodyStyle = " style=\"margin:0; padding:0;\"";
        }

        // Script tag pointing at mraid.js on a fixed host path. The random-number query parameter
        // makes each page request a distinct URL.
        String jsInjectionWrapper = "<script src=" + "\"" + "http://" +
                "android_cache_lib" +
                "/" + "mraid.js" +  "?" + MraidRandomNumberProperty.createWithRandomNumber().toGet() + "\"></script>";

        // Chooses which DOM event signals that the creative has loaded, from the SDK-wide banner
        // loading setting; it is null for INSTANT.
        String loadingJsScript = createLoadingBehaviorScript(AdformSDK.getBannerLoadingBehaviour());

        StringBuilder builder = new StringBuilder();
        builder.append("<html").append(htmlStyle).append(">")
                .append("<head>").append(jsInjectionWrapper);
        // The load hook goes in the head after the MRAID script so its listener is registered
        // before the body content is parsed.
        if (loadingJsScript != null) builder.append(loadingJsScript);
        builder.append("</head>")
                .append("<body ").append(bodyStyle).append(">")
                .append(content)
                .append("</body></html>");

        return builder.toString();
    }

    public static String createLoadingBehaviorScript(BannerLoadingBehaviour loadingBehaviour) {
        // The two %s slots take the event target and the event name; when that event fires, the
        // handler calls onLoadEvent on the native JavaScript object exposed under the name shown.
        String script = "<script type=\"text/javascript\">%s.addEventListener('%s', function(event) {\n" +
                "    AdformNativeJs.onLoadEvent();" +
                "}, false);</script>";

        switch (loadingBehaviour) {
            case WAIT_FOR_DOM_CONTENT_LOADED_EVENT:
                return String.format(script, "document", "DOMContentLoaded");
            case WAIT_FOR_LOAD_EVENT:
                return String.format(script, "window", "load");
            // INSTANT adds no script, and wrapJavascriptContent then leaves the head without a
            // load hook.
            case INSTANT:
                return null;
            case WAIT_FOR_PAGE_SHOW_EVENT:
                return String.format(script, "window", "pageshow");
            default:
                return null;
        }
    }

    /**
     * Get the status bar height.
     *
     * @param context
     * @return height in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        if(context == null)
        {            return 0;
        }
        int result = 0;

        // Looks up the platform's own status_bar_height dimen by name; an id of 0 means the
        // resource is absent, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Pull screen size without the navigation bar.
     *
     * @param context
     * @return Dimen
     */
    public static Dimen pullScreenSize(Context context) {
        if(context == null)
        {            return null;
        }
        Dimen dimen = new Dimen();

        // Starts from the full physical screen size and then subtracts the navigation bar from
        // whichever side it occupies.
        Dimen fullScreenSize = CoreUtils.pullFullScreenSize(context);

        dimen.height = fullScreenSize.height;
        dimen.width = fullScreenSize.width;

        // Below API 17 the full size is returned unchanged.
        if (Build.VERSION.SDK_INT >= 17) {
            int orientation = context.getResources().getConfiguration().orientation;

            // In portrait the navigation bar sits at the bottom and reduces the height. Landscape
            // tablets also keep it at the bottom; landscape phones put it on the side, so the
            // width shrinks instead.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                dimen.height -= getNavBarHeight(context);
            } else if (CoreUtils.isTablet(context)) {
                dimen.height -= getNavBarHeight(context);
            } else {
                dimen.width -= getNavBarHeight(context);
            }
        }

        return dimen;
    }

    /**
     * Get the navigation bar height.
     *
     * @param c Context
     * @return height in pixels.
     */
    public static int getNavBarHeight(Context c) {
        if(c == null)
        {            return 0;
        }
        // If the real display is no larger than the usable area there is no bar space to subtract,
        // so 0 is returned before any resource lookup.
        if(!hasImmersive(c)){
            return 0;
        }
        // For an Activity, an immersive or hide-navigation UI flag means the content already
        // covers the bar area, so its size is not subtracted.
        if(c instanceof Activity){
            Window w = ((Activity)c).getWindow();
            int uiFlags =w.getDecorView().getSystemUiVisibility();

            if((uiFlags & View.SYSTEM_UI_FLAG_IMMERSIVE) ==  View.SYSTEM_UI_FLAG_IMMERSIVE){
                return 0;
            }
            if((uiFlags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) ==  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY){
                return 0;
            }
            if((uiFlags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) ==  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION){
                return 0;
            }
        }
        
        int result = 0;
        // Devices with a hardware menu key are treated as having no on-screen navigation bar, and
        // the result stays 0.
        boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();

        if (!hasMenuKey) {
            Resources resources = c.getResources();
            int orientation = c.getResources().getConfiguration().orientation;

            int resourceId;

            // Tablets keep the bar along the bottom, so landscape uses the landscape height dimen;
            // phones in landscape use the bar width because the bar moves to the side.
            if (CoreUtils.isTablet(c)) {
                resourceId = resources.getIdentifier(orientation
                                == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" :
                                "navigation_bar_height_landscape", "dimen", "android"
                );
            } else {
                resourceId = resources.getIdentifier(orientation
                                == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" :
                                "navigation_bar_width", "dimen", "android"
                );
            }

            if (resourceId > 0) {
                return c.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static boolean hasImmersive(Context ctx) {
        // getRealMetrics is only called from API 19 up; on older versions this reports false and
        // getNavBarHeight returns 0.
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }

        Display d = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Real metrics include system decoration areas while getMetrics does not, so a larger real
        // width or height means part of the screen is reserved for something like a navigation
        // bar; for example a real height of 1920 against a usable 1794 returns true.
        return (realWidth > displayWidth) || (realHeight > displayHeight);
    }

    /*
        Determines if status bar is visible and gives callback.
     */
    public static void determineStatusBarVisibility(final Context context, final StatusBarSizeListener listener) {
        if(context == null){
            return;
        }
        // Only an Activity has a window to probe; for any other context, or if the content root is
        // missing, the listener is never called.
        if(context instanceof Activity) {
            Window window = ((Activity)context).getWindow();
            // A blank view added to the content root; once it has been laid out, its screen
            // position shows whether content starts below a status bar.
            final View mockView = new View(context);

            final ViewGroup rootView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
            if(rootView != null){
                rootView.addView(mockView);
                ViewTreeObserver vto = mockView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            int[] location = new int[2];
                            mockView.getLocationOnScreen(location);

                            boolean isVisible = false;

                            // A coordinate above 0 on either axis means the content area is offset
                            // from the screen corner, which is read as a visible status bar; a
                            // position of (0, 0) reports not visible.
                            for (int i = 0; i < location.length; i++) {
                                if (location[i] > 0) {
                                    isVisible = true;
                                }
                            }

                            if (listener != null) {
                                listener.onStatusBarVisibilityChange(isVisible);
                            }

                            // The listener is removed and the probe view detached after the first
                            // report, so the callback fires at most once per successful
                            // measurement.
                            mockView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            rootView.removeView(mockView);
                        } catch (Exception e) {
                            if (listener != null) {
                                // If measuring throws, the status bar is assumed visible; in that
                                // case the probe view stays attached and the layout listener stays
                                // registered.
                                listener.onStatusBarVisibilityChange(true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Destroy all inner containers.
     *
     * @param view
     */
    public static void destroyAllInner(ViewGroup view) {
        if(view == null){
            return;
        }
        int childCount = view.getChildCount();

        // Only direct children are checked; inner containers nested deeper are left alone.
        for (int i = 0; i < childCount; i++) {
            if (view.getChildAt(i) instanceof BaseInnerContainer) {
                BaseInnerContainer baseInnerContainer = (BaseInnerContainer) view.getChildAt(i);
                // Each container is detached from the parent before it is destroyed.
                view.removeViewAt(i);
                baseInnerContainer.destroy();
                // The next child has shifted into the removed slot.
                i--;
                // Shrinking the loop bound with the index keeps the loop from reading past the
                // last child after a removal.
                childCount--;
            }
        }
    }

    /**
     * Get current location of view on screen.
     *
     * @param v a view.
     * @return Point
     */
    public static Point currentLocation(View v) {
        // Returns null if reading the location throws, for example when v is null; callers have to
        // handle that.
        try {
            int[] currentLocation = new int[2];
            v.getLocationOnScreen(currentLocation);

            return new Point(currentLocation[0], currentLocation[1]);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }

        return null;
    }

    /**
     * Finds view location in window and substracts overall padding.
     *
     * @param v view.
     * @param gap padding.
     * @return point.
     */
    public static Point currentLocationMinusGap(View v, Dimen gap) {
        // With no gap this falls back to screen coordinates, while the gap path below uses window
        // coordinates.
        if (gap == null) {
            return currentLocation(v);
        }

        try {
            int[] currentLocation = new int[2];
            v.getLocationInWindow(currentLocation);

            // For example, a window location of (10, 100) with a gap of width 0 and height 50
            // gives (10, 50).
            return new Point(currentLocation[0] - gap.width, currentLocation[1] - gap.height);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }

        return null;
    }

    /**
     * Forms fake ad serving to use in debug mode.
     *
     * @param masterTagId id.
     * @return Object ad serving.
     */
    public static AdServingEntity formDebugAdServing(int masterTagId) {
        // Builds a tag whose script src embeds the master tag id through %d, so id 123 appears as
        // bn=123 in the query.
        TagDataEntity tagData = new TagDataEntity(
                null, String.format(
                "<script type=\"text/javascript\" src=\"http://track.adform.net/adfscript/?bn=%d;msrc=2" +
                        "\"></script>", masterTagId)
        );
        // Every other field of the ad and serving entities is null or 0; only the tag markup is
        // filled in.
        AdEntity adEntity = new AdEntity(null, 0, tagData, null, null, null);

        return new AdServingEntity(null, adEntity);
    }

    /*
        Saves a screenshot of the view's root view and returns the file path.
     */
    public static String saveScreenshot(Context context, View view) {
        if (context == null || view == null) {
            return null;
        }

        View rootView = view.getRootView();

        // The drawing cache has to be on for getDrawingCache to return the rendered root view.
        rootView.setDrawingCacheEnabled(true);

        // The cached bitmap is copied before the cache is switched off, because disabling the
        // cache may release the bitmap that getDrawingCache returned.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());

        rootView.setDrawingCacheEnabled(false);

        File cacheFile = null;

        try {
            // The file name comes from the view's hashCode, so a later screenshot of the same view
            // overwrites the earlier file.
            File file = getScreenshotFile(context, view);
            FileOutputStream fout = new FileOutputStream(file);
            // JPEG at quality 90; the path is returned only if compress reports success, and every
            // exception leads to a null result.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
            if (written) {
                cacheFile = file;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return cacheFile != null ? cacheFile.getPath() : null;
    }

    private static File getScreenshotFile(Context context, View view) {
        return new File(getDirPath(context, ASSETS_DIR) +
                "/" + view.hashCode() + ".jpg");
    }

    private static String getDirPath(Context context, String dir) {
        File directory = context.getFilesDir();
        // Builds the path under the app's private files directory, so other apps cannot read it
        // and no storage permission is needed.
        File dirPath = new File(directory.getPath() +
                File.separator + dir + File.separator);
        // Creates any missing directories. It returns false when the directory already exists,
        // which is why the result is not checked.
        dirPath.mkdirs();

        return dirPath.getAbsolutePath();
    }

    public static boolean isExpandState(Context context) {
        if (context == null) {
            return false;
        }

        // Expand state is stored on an ad service that the app's Application object provides by
        // implementing ServiceListener; any other Application reports not expanded.
        if (!(context.getApplicationContext() instanceof AdApplicationService.ServiceListener)) {
            return false;
        }

        AdApplicationService.ServiceListener serviceListener =
                (AdApplicationService.ServiceListener) context.getApplicationContext();

        if (serviceListener != null) {
            if (serviceListener.getAdService() != null) {
                return serviceListener.getAdService().isExpanded();
            }
        }

        return false;
    }

    public static String generateUniqueId(BaseCoreContainer object) {
        if (object == null) {
            return null;
        }

        // A view without an id gets a freshly generated one for this string only. The id is not
        // assigned to the view, so repeated calls on such a view give different results.
        int viewId = object.getId();

        if (viewId == View.NO_ID) {
            viewId = generateViewId();
        }

        // Format is viewId:masterTagId:contextPrefix:identityHash, where contextPrefix is the
        // context's toString up to its first '@', which for the default toString is the class
        // name.
        return viewId + ":" + object.getMasterTagId() + ":" + object.getContext().toString().split("@")[0] + ":" + System.identityHashCode(object);
    }

    /**
     * Starts at 1 because 0 is not a usable view id; shared by every caller of generateViewId.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use as a view id.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // A compare-and-set retry loop: if another thread changed the counter between get and
        // compareAndSet, the loop reads it again, so no two callers receive the same value.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // After 0x00FFFFFF is handed out, the counter returns to 1, so ids never reach the
            // range used by build-time resource ids.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static String extractContainerRef(String ref) {
        if (ref == null) {
            return "";
        }

        String containerRef = "";

        // Keeps the text after the last dot, so "a.b.Name" gives "Name" and a string without dots
        // is returned whole.
        String[] splitContainer = ref.split("\\.");

        // An input made only of dots splits into an empty array, and the input is then returned
        // unchanged; an empty string splits into one empty element and gives "".
        if (splitContainer.length > 0) {
            containerRef += splitContainer[splitContainer.length - 1];
        } else {
            return ref;
        }

        return containerRef;
    }

    public static void cleanUpExpandState(Context context) {
        if (context == null) {
            return;
        }

        // Cleanup runs only while the ad activity is not showing, so an expanded ad on screen is
        // not torn down.
        if (!AdActivity.isVisible()) {

            // Unlike isExpandState, this casts the application context directly, so the
            // Application is expected to implement ServiceListener with a non-null ad service.
            AdApplicationService.ServiceListener serviceListener =
                    (AdApplicationService.ServiceListener) context.getApplicationContext();

            SingleInnerContainer container = (SingleInnerContainer) serviceListener.getAdService().getInnerContainer();
            // The service drops its reference first, so a destroyed container is never left
            // registered as the current inner container.
            serviceListener.getAdService().setInnerContainer(null);
            if (container != null) {
                container.destroy();
            }
        }
    }

    public static Dimen layoutParamsToDimen(ViewGroup.LayoutParams layoutParams) {
        Dimen dimen = new Dimen(0, 0);

        if (layoutParams == null) {
            return dimen;
        }

        // Copied as is, so MATCH_PARENT and WRAP_CONTENT arrive as their negative constants, not
        // as measured sizes.
        dimen.set(layoutParams.width, layoutParams.height);

        return dimen;
    }

    public static void setLayerType(View view, int layerType) {
        // Applies only on API 19 and 20; on every other version the call does nothing.
        if(Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            if(view instanceof SingleInnerContainer) {
                SingleInnerContainer container = (SingleInnerContainer) view;
                container.setWebLayer(layerType);
            } else if(view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                // Only direct children that are SingleInnerContainer are updated; other children
                // and deeper descendants are not changed.
                for(int i = 0; i < viewGroup.getChildCount(); i++) {
                    if(viewGroup.getChildAt(i) instanceof SingleInnerContainer) {
                        SingleInnerContainer container = (SingleInnerContainer) viewGroup.getChildAt(i);
                        container.setWebLayer(layerType);
                    }
                }
            }
        }
    }

    public static boolean isContentSame(String original, String downloadContent) {
        if(original == null || downloadContent == null){
            return false;
        }
        // Removes the html open and close tags from the original markup before comparing.
        String strippedOriginal = original.replaceAll("</html>", "");

        strippedOriginal = strippedOriginal.replaceAll("<html>", "");

        // The downloaded text first has each quote followed by an escaped &quot; replaced with an
        // escaped quote; the remaining &quot; entities are then removed.
        downloadContent = downloadContent.replaceAll("\"\\\\&quot;", "\\\\\"");
        String strippedDownload = downloadContent.replaceAll("\\&quot;", "");

        // The check compares lengths only, so "<html>ab</html>" against "xy" reports true because
        // both strip to two characters.
        if (strippedOriginal.length() == strippedDownload.length()) {
            return true;
        } else {
            return false;
        }
    }

    public static MediationContainer createMediationContainerFromClass(Context context, String className) {
        try {
            // The named class needs a public no-argument constructor and must implement
            // AdformMediationCreation; each listed reflection failure is printed and null is
            // returned.
            Class mediationListenerClass = Class.forName(className);
            Constructor mediationListenerConstructor = mediationListenerClass.getConstructor();
            AdformMediationCreation mediationListener = (AdformMediationCreation) mediationListenerConstructor.newInstance();
            return new MediationContainer(context, mediationListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same reflection steps as createMediationContainerFromClass, but the created listener is
     * wrapped in an interstitial loader instead of a view container.
     */
    public static InterstitialMediationLoader createMediationLoaderFromClass(Context context, String className) {
        try {
            Class mediationListenerClass = Class.forName(className);
            Constructor mediationListenerConstructor = mediationListenerClass.getConstructor();
            AdformMediationCreation mediationListener = (AdformMediationCreation) mediationListenerConstructor.newInstance();
            return new InterstitialMediationLoader(context, mediationListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Deprecated
    public static void worldEventInjector(Object obj) {
        // getDeclaredFields covers only fields declared on the object's own class, private ones
        // included. Reading a private field without setAccessible throws IllegalAccessException,
        // which is logged as a warning.
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            String name = field.getName();
            try {
                Object fieldObj = field.get(obj);
                // Only fields whose current value is a BaseWorldEvents are logged, by name and
                // value; nothing is modified.
                if (fieldObj instanceof BaseWorldEvents) {
                    Log.debugError(name + ": " + fieldObj);
                }
            } catch (IllegalAccessException e) {
                Log.debugWarning("Can't access " + name);
            }
        }
    }

    public static InputStream loadWebCache(Context context, String url) {
        if(context == null || url == null){
            return null;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();

            URL remoteUrl = new URL(url);

            // The cache file name is a hash of the URL path alone, so URLs that differ only in
            // host or query map to the same cached file.
            File cacheFile = new File(getDirPath(context, WEB_CACHE_DIR) + "/" + CoreUtils.stringToHash(remoteUrl.getPath()));

            FileInputStream stream = new FileInputStream(cacheFile);

            // The whole file is read into memory in 1 KB chunks, and the inner finally closes the
            // file even if a read fails.
            try {
                byte buf[] = new byte[1024];
                int len;
                while ((len = stream.read(buf)) > -1) {
                    baos.write(buf, 0, len);
                }

                baos.flush();
            } finally {
                stream.close();
            }

            Log.debugWarning("Loaded from cache: " + url);

            // The returned stream reads from a byte array and does not depend on the closed file.
            inputStream = new ByteArrayInputStream(baos.toByteArray());

        } catch (FileNotFoundException e) {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e1) {
                    //do nothing
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e1) {
                    //do nothing
                }
            }
        }finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e1) {
                //do nothing
            }
        }

        if (inputStream == null) {
            Log.debugError("Error loading web cache.");
        }

        return inputStream;
    }

    public static InputStream saveWebCache(Context context, String url) {
        if(context == null || url == null){
            return null;
        }
        ByteArrayOutputStream baos = null;
        InputStream inputStream = null;
        OutputStream cacheOutput = null;
        File cacheFile = null;
        boolean saved = false;

        try {
            URL remoteUrl = new URL(url);
            inputStream = remoteUrl.openStream();

            // Uses the same directory and path-hash name as loadWebCache so that later loads find
            // this file.
            cacheFile = new File(getDirPath(context, WEB_CACHE_DIR) + "/" + CoreUtils.stringToHash(remoteUrl.getPath()));

            Log.debugSilent("savingWebCache:("+remoteUrl+") /// " + cacheFile.getAbsoluteFile());

            cacheOutput = new FileOutputStream(cacheFile);
            baos = new ByteArrayOutputStream();

            byte buf[] = new byte[1024];
            int len;

            // Each chunk is written both to memory and to the cache file, so one download fills
            // the cache and produces the returned stream.
            while ((len = inputStream.read(buf)) > -1) {
                baos.write(buf, 0, len);
                cacheOutput.write(buf, 0, len);
            }

            baos.flush();
            cacheOutput.flush();
            cacheOutput.close();
            // Set only after the file has been fully written and closed; the finally block uses it
            // to decide whether to delete a partial file.
            saved = true;

            // The finally block still runs after this return, but closing the byte array stream
            // leaves the returned copy untouched.
            return new ByteArrayInputStream(baos.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // On failure the half-written cache file is closed and deleted, so loadWebCache does
            // not later serve a truncated resource.
            if (cacheOutput != null && !saved) {
                try {
                    cacheOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cacheFile.delete();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static String identifyMimeType(String url) {
        if (url == null) {
            return null;
        }

        try {
            URL remoteUrl = new URL(url);
            // getFile includes the query, so the query text is removed; "/a.png?x=1" becomes
            // "/a.png?".
            String remoteUrlFile = remoteUrl.getFile();

            if (remoteUrl.getQuery() != null) {
                remoteUrlFile = remoteUrlFile.replace(remoteUrl.getQuery(), "");
            }

            remoteUrlFile.replaceAll("\\?", "");

            // Checks are substring tests in this order, so "/x.png.js" gives image/png, ".json"
            // matches ".js", and anything else defaults to text/html.
            if (remoteUrlFile.contains(".png")) {
                return "image/png";
            } else if (remoteUrlFile.contains(".jpg") || remoteUrlFile.contains(".jpeg")) {
                return "image/jpeg";
            } else if (remoteUrlFile.contains(".js")) {
                return "application/javascript";
            }

            return "text/html";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void openBrowser(Context context, String link) {
        if(context == null){
            return;
        }
        if(TextUtils.isEmpty(link)){
            return;
        }
        if(!link.startsWith("http://") && !link.startsWith("https://")){
            link = "http://" + link;
        }
        // The SDK-wide setting decides between the SDK's own browser activity and whatever app
        // handles ACTION_VIEW. Only the second path catches exceptions, for example when no app
        // can open the link.
        if(AdformSDK.isOpenAdInInAppBrowser()) {
            Intent intent = new Intent(context,AdBrowser.class);
            intent.putExtra(AdBrowser.URL, link);
            context.startActivity(intent);
        }else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Standard Java serialization of the whole object graph into a byte array; every reachable
     * object must be Serializable or writeObject throws.
     */
    public static <T extends Serializable> byte[] pickle(T o) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        return baos.toByteArray();
    }

    public static <T extends Serializable> T unpickle(byte[] b, Class<T> cl) throws IOException, ClassNotFoundException {
        final ByteArrayInputStream bais = new ByteArrayInputStream(b);
        final ObjectInputStream ois = new ObjectInputStream(bais);
        final Object o = ois.readObject();
        // cast throws ClassCastException when the stored object is not of the requested class.
        return cl.cast(o);
    }

    public static String isToString(InputStream inputStream) {
        if(inputStream == null){
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            // The buffer is sized from available() and filled by a single read; for the byte-array
            // streams returned by the web cache methods, available() is the full remaining length.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);

            baos = new ByteArrayOutputStream();
            baos.write(bytes);

            // Decodes with the platform default charset. The input stream is closed in finally, so
            // the caller cannot reuse it.
            return baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }

                inputStream.close();
            } catch (IOException e) {
            }
        }

        return null;
    }

    public static VASTMidRollSchedule pullSchedule(VASTRoot vastRoot) {
        if(vastRoot == null){
            return null;
        }
        // Each step of the path root, ads, first ad, inline, extensions, list is checked for null
        // or empty before being read, and any gap returns null.
        if (vastRoot.getAds() == null) {
            return null;
        }

        if (vastRoot.getAds().size() == 0) {
            return null;
        }

        if (vastRoot.getAds().get(0).getInLine() == null) {
            return null;
        }

        if (vastRoot.getAds().get(0).getInLine().getExtensions() == null) {
            return null;
        }

        if (vastRoot.getAds().get(0).getInLine().getExtensions().getExtensions() == null) {
            return null;
        }

        if (vastRoot.getAds().get(0).getInLine().getExtensions().getExtensions().size() == 0) {
            return null;
        }

        // Only the first ad is searched, and the first extension whose type is "MidRollSchedule"
        // wins.
        for (VASTExtensions.VASTExtension ext : vastRoot.getAds().get(0).getInLine().getExtensions().getExtensions()) {
            if (ext.getType() != null && ext.getType().equals("MidRollSchedule")) {
                return ext.getMidRollSchedule();
            }
        }

        return null;
    }
}
