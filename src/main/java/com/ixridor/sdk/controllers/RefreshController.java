/*
 * Drives ad refreshing by wrapping an AdRefreshService and forwarding its observer notifications
 * and video fallback callbacks to a Listener. onResume creates the service if needed and registers
 * this controller as its fallback listener before handing over to the parent class. onLoad then
 * starts a stopped service or resumes it, and each start or resume attaches the observer, the
 * contract parameter listener and the param listener again. Turning debug on or setting a
 * non-empty ad tag stops the service, and onDebugLoad instead builds content from the ad tag and
 * delivers it through listener.onUpdate. onPause pauses the service and cancels any pending VAST
 * download.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.interfaces.BaseWorldEvents;
import com.ixridor.sdk.network.entities.AdEntity;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.TagDataEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.vast.XmlParser;
import com.ixridor.sdk.services.AdRefreshService;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This controller is supposed to control all the refresh-related activities of the ad.
 */
public class RefreshController extends StatefullLoaderController
    implements Serializable, BaseWorldEvents, AdRefreshService.VideoFallbackListener {

  /**
   * Forces to show container's logs messages for debug purposes
   */
  public static final boolean DEBUG = false;

  /**
   * Transient, so after deserialization it is null until setListener is called again.
   */
  transient Listener listener;

  /**
   * Created lazily in onResume and kept across later pause and resume cycles.
   */
  AdRefreshService adRefreshService;

  /**
   * Pending VAST download started by onDebugLoad; onPause cancels it.
   */
  private transient RawNetworkTask vastTask;

  public RefreshController(Context context, Listener listener, AbsLoaderController.ParamListener paramListener) {
    super(context);
    this.listener = listener;
    this.paramListener = paramListener;
  }

  @Override
  protected void onLoad() {
    Log.debugError(DEBUG, "");
    // Nothing happens until the device id is ready; a STOPPED service is started fresh, while any
    // other status is resumed.
    if (isDeviceIdReady()) {
      if (adRefreshService.getStatus() == ObservableService.Status.STOPPED) {
        startService();
      }
      else {
        resumeService();
      }
    }
  }

  @Override
  protected void onDebugLoad() {
    Log.debugError(DEBUG, "");
    if (listener == null) return;
    if (paramListener == null) return;
    // Once debug content is showing it is not loaded again.
    if (listener.isDebugContentShown()) return;
    // The ad tag picks the debug source: an empty tag gives the debug ad serving formed from the
    // master tag id, a valid URL is fetched as VAST, inline VAST markup is parsed here, and
    // anything else is wrapped as tag data in an AdServingEntity.
    if (TextUtils.isEmpty(adTag)) {
      listener.onUpdate(null, Utils.formDebugAdServing(paramListener.getMasterTagId()));
      return;
    }
    boolean isValidUrl = CoreUtils.isValidUrl(adTag);
    if (isValidUrl) {
      // Success and error both arrive asynchronously and go to onUpdate with a null observable,
      // like every other branch here.
      vastTask = VastTaskHelper.loadVASTUsingUrl(adTag, new SuccessListener() {
        @Override
        public void onSuccess(NetworkTask request, NetworkResponse response) {
          listener.onUpdate(null, response.getEntity());
        }
      }, new ErrorListener() {
        @Override
        public void onError(NetworkTask request, NetworkError error) {
          Log.debugError("Error getting VAST content by URL!");
          listener.onUpdate(null, error);
        }
      });
    }
    else if (CoreUtils.isVast(adTag)) {
      XmlParser<VASTRoot> xmlParser = new XmlParser<VASTRoot>(VASTRoot.class);
      try {
        listener.onUpdate(null, xmlParser.parse(XmlParser.wrapStringAsInputStream(adTag)));
      }
      catch (IOException | XmlPullParserException e) {
        Log.debugError("Error parsing debug content!");
        // A parse failure is reported as a SERVER NetworkError with code 0, so the listener
        // receives it the same way as a failed download.
        listener.onUpdate(null, new NetworkError(NetworkError.Type.SERVER, 0, "Error parsing debug content!"));
      }
    }
    else {
      AdEntity adEntity = new AdEntity();
      adEntity.setTagDataEntity(new TagDataEntity(null, adTag));
      AdServingEntity adServingEntity = new AdServingEntity(null, adEntity);
      listener.onUpdate(null, adServingEntity);
    }
  }

  @Override
  public void onResume() {
    if (adRefreshService == null) {
      adRefreshService = new AdRefreshService();
    }
    // Set on every resume, so a service kept from an earlier cycle also reports its fallback to
    // this instance.
    adRefreshService.setVideoFallbackListener(this);
    super.onResume();
  }

  @Override
  public void onPause() {
    if (adRefreshService != null) {
      pauseService();
    }
    if (vastTask != null) {
      vastTask.cancel(true);
    }
    super.onPause();
  }

  /**
   * Method destroy - pauses the service and detaches its observers and listeners.
   **/
  @Override
  public void destroy() {
    // Observers and the contract listener are detached so the service stops calling back into this
    // controller; the service object itself is kept.
    if (adRefreshService != null) {
      adRefreshService.pauseService();
      adRefreshService.deleteObservers();
      adRefreshService.setContractParameterListener(null);

    }
  }

  protected void resumeService() {
    if (adRefreshService == null) return;
    attachListeners();
    adRefreshService.resumeService();
  }

  public void startService() {
    if (adRefreshService == null) return;
    attachListeners();
    adRefreshService.startService();
  }

  private void attachListeners() {
    // Both are rebuilt when null, which is the case for the transient observer after
    // deserialization.
    if (refreshServiceObserver == null) {
      refreshServiceObserver = createRefreshServiceObserver();
    }
    if (contractParameterListener == null) {
      contractParameterListener = createContractParameterListener();
    }
    adRefreshService.addObserver(refreshServiceObserver);
    adRefreshService.setContractParameterListener(contractParameterListener);
    adRefreshService.setParamListener(paramListener);
  }

  public void pauseService() {
    if (adRefreshService == null) return;
    adRefreshService.pauseService();
  }

  public void stopService() {
    if (adRefreshService == null) return;
    adRefreshService.stopService();
  }

  public void freezeService() {
    if (adRefreshService == null) return;
    adRefreshService.freezeService();
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void setDebug(boolean debug) {
    super.setDebug(debug);
    // Turning debug on stops the service; turning it off does not start it again.
    if (debug) {
      stopService();
    }
  }

  @Override
  public void setAdTag(String adTag) {
    super.setAdTag(adTag);
    // A non-empty tag stops automatic refresh; clearing the tag leaves the service stopped.
    if (! TextUtils.isEmpty(adTag)) {
      stopService();
    }
  }

  public int getLoadCount() {
    if (adRefreshService == null) return 0;
    return adRefreshService.getLoadCount();
  }

  public ObservableService.Status getStatus() {
    // Returns null rather than a status before the first onResume.
    if (adRefreshService == null) return null;
    return adRefreshService.getStatus();
  }

  /**
   * Built at construction; being transient, it is rebuilt by attachListeners when null.
   */
  private transient Observer refreshServiceObserver = createRefreshServiceObserver();

  private Observer createRefreshServiceObserver() {
    return new Observer() {
      @Override
      public void update(Observable observable, Object data) {
        // Each service notification is passed on unchanged, with its observable.
        if (listener != null) {
          listener.onUpdate(observable, data);
        }
      }
    };
  }

  @Override
  public void onVideoFallback() {
    if (listener != null) {
      listener.onVideoFallback();
    }
  }

  /**
   * Restarts service, DO NOT CALL manually for no reason.
   */
  public void restart() {
    // In debug mode nothing happens; otherwise stop followed by startService reattaches the
    // listeners and starts the service from scratch.
    if (!isDebug()) {
      stopService();
      startService();
    }
  }

  public static interface Listener {
    void onVideoFallback();

    boolean isDebugContentShown();

    void onUpdate(Observable observable, Object data);
  }
}
