/*
 * Connects the loader lifecycle to an AdRefreshService whose updates reach the listener through a
 * java.util Observer. Resuming creates the service if needed before the base class replays a
 * pending load. A normal load then attaches the observer and contract listener and either starts a
 * stopped service or resumes it. In debug mode, loads skip the service and push fixed or generated
 * content straight to listener.onUpdate, and video content is parsed as VAST XML first. The
 * listener and observer are transient: readObject rebuilds the observer, and the listener must be
 * set again.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.BaseWorldEvents;
import com.ixridor.sdk.network.app.AdRefreshService;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParserException;

public class RefreshController extends StatefullLoaderController implements Serializable, BaseWorldEvents {

    public static final boolean DEBUG = false;

    public interface Listener {
        public void onUpdate(Observable observable, Object data);

        public boolean isDebugContentShown();
    }

    /**
     * Not serialized, so it is null after deserialization until setListener; both callback paths
     * here check it for null.
     */
    transient Listener listener;

    AdRefreshService adRefreshService;

    // Only for debugging purposes.
    String debugContent;

    public RefreshController(Context context, Listener listener, AbsLoaderController.ParamListener paramListener) {
        super(context);
        this.listener = listener;
        this.paramListener = paramListener;
    }

    /**
     * Reached from load only when resumed, not in debug and with the device id ready, and
     * readiness is checked again here. Depends on onResume having created adRefreshService, which
     * is used without a null check.
     */
    @Override
    protected void onLoad() {
        Log.debugError(DEBUG, "");
        if (isDeviceIdReady()) {
            if (adRefreshService.getStatus() == ObservableService.Status.STOPPED) {
                startService();
            } else {
                resumeService();
            }
        }
    }

    /**
     * Skipped when the listener reports debug content already shown. Banners receive debugContent,
     * or text built from the master tag id when it is empty. Video requires debugContent and
     * delivers the parsed VASTRoot; a parse error is only logged. Other banner types get nothing.
     */
    @Override
    protected void onDebugLoad() {
        Log.debugError(DEBUG, "");
        if (listener == null) {
            return;
        }
        if (paramListener == null) {
            return;
        }
        if (listener.isDebugContentShown()) {
            return;
        }

        if (paramListener.getBannerType() == AdInline.BannerType.BANNER) {
            listener.onUpdate(null,
                    TextUtils.isEmpty(debugContent) ?
                            Utils.formDebugAdServing(paramListener.getMasterTagId()) :
                            debugContent);
        } else if (paramListener.getBannerType() == AdInline.BannerType.VIDEO) {
            if (TextUtils.isEmpty(debugContent)) {
                Log.debugError("Please provide debug content for video banner!");
                return;
            }

            XmlParser<VASTRoot> xmlParser = new XmlParser<VASTRoot>(VASTRoot.class);
            try {
                listener.onUpdate(null, xmlParser.parse(XmlParser.wrapStringAsInputStream(debugContent)));
            } catch (IOException e) {
                Log.debugError("Error parsing debug content!");
            } catch (XmlPullParserException e) {
                Log.debugError("Error parsing debug content!");
            }
        }
    }

    /**
     * The service must exist before super.onResume, which may call load and reach onLoad;
     * paramListener must be non-null here.
     */
    @Override
    public void onResume() {
        if (adRefreshService == null) {
            adRefreshService = new AdRefreshService();
        }
        adRefreshService.setBannerType(paramListener.getBannerType());
        super.onResume();
    }

    /**
     * Pauses the service before the base class records the paused state.
     */
    @Override
    public void onPause() {
        if (adRefreshService != null) {
            pauseService();
        }
        super.onPause();
    }

    /**
     * Detaches the contract listener and all observers so the service stops calling into this
     * controller; the service is not paused or stopped here.
     */
    @Override
    public void destroy() {
        if (adRefreshService != null) {
            adRefreshService.setContractParameterListener(null);
            adRefreshService.deleteObservers();
        }
    }

    /**
     * Observable.addObserver ignores an observer that is already registered, so repeated resume or
     * start calls do not duplicate updates.
     */
    protected void resumeService() {
        if (adRefreshService == null) {
            return;
        }
        adRefreshService.setBannerType(paramListener.getBannerType());
        adRefreshService.addObserver(refreshServiceObserver);
        adRefreshService.setContractParameterListener(contractParameterListener);
        adRefreshService.resumeService();
    }

    protected void startService() {
        if (adRefreshService == null) {
            return;
        }
        adRefreshService.setBannerType(paramListener.getBannerType());
        adRefreshService.addObserver(refreshServiceObserver);
        adRefreshService.setContractParameterListener(contractParameterListener);
        adRefreshService.startService();
    }

    public void pauseService() {
        if (adRefreshService == null) {
            return;
        }
        adRefreshService.pauseService();
    }

    protected void stopService() {
        if (adRefreshService == null) {
            return;
        }
        adRefreshService.stopService();
    }

    public void freezeService() {
        if (adRefreshService == null) {
            return;
        }
        adRefreshService.freezeService();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Enabling debug stops the service; disabling it does not restart anything here.
     */
    @Override
    public void setDebug(boolean isDebug) {
        super.setDebug(isDebug);
        if (isDebug) {
            stopService();
        }
    }

    public void setBannerType(AdInline.BannerType bannerType) {
        if (adRefreshService != null) {
            adRefreshService.setBannerType(bannerType);
        }
    }

    /**
     * Zero until onResume has created the service.
     */
    public int getLoadCount() {
        if (adRefreshService == null) {
            return 0;
        }

        return adRefreshService.getLoadCount();
    }

    private transient Observer refreshServiceObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (listener != null) {
                listener.onUpdate(observable, data);
            }
        }
    };

    public void setDebugContent(String debugContent) {
        this.debugContent = debugContent;
    }

    /**
     * Deserialization skips field initializers, so the transient observer is rebuilt here;
     * otherwise addObserver would receive null, which java.util.Observable rejects with a
     * NullPointerException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        refreshServiceObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (listener != null) {
                    listener.onUpdate(observable, data);
                }
            }
        };
    }
}
