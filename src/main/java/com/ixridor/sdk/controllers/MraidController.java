/*
 * Receives MRAID commands from an ad through MraidListener and carries them out. Some are handled
 * directly with Android intents, a dialog or a screenshot; others go to the host listener set for
 * that command. Commands routed to a host listener do nothing while that listener is unset, except
 * that an open still launches the browser. Expand requires the application object to implement
 * AdApplicationService.ServiceListener with an initialised ad service. It computes a layout
 * Bundle, obtains a content container (loading a URL first for a two-part expand), and starts
 * AdActivity, handing the container over through that application-wide service.
 */
package com.ixridor.sdk.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.builders.ExpandCalculator;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.tasks.PictureNetworkTask;
import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.GalleryScanner;
import com.ixridor.sdk.utils.ResizeUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ResizeProperties;

public class MraidController implements MraidListener {
	/**
	 * Used to start activities and show the save dialog. Intents started here add
	 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-Activity
	 * context.
	 */
	private final Context context;

	private OrientationListener orientationListener;
	private ScreenshotListener screenshotListener;
	private SavePictureListener savePictureListener;
	private ExpandListener expandListener;
	private UseCustomCloseListener useCustomCloseListener;
	private CloseListener closeListener;
	private ResizeListener resizeListener;
	private EventListener eventListener;

	public MraidController(Context context) {
		this.context = context;
	}

	public void setOrientationListener(OrientationListener orientationListener) {
		this.orientationListener = orientationListener;
	}

	public void setScreenshotListener(ScreenshotListener screenshotListener) {
		this.screenshotListener = screenshotListener;
	}

	public void setSavePictureListener(SavePictureListener savePictureListener) {
		this.savePictureListener = savePictureListener;
	}

	public void setExpandListener(ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	public void setUseCustomCloseListener(UseCustomCloseListener useCustomCloseListener) {
		this.useCustomCloseListener = useCustomCloseListener;
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public void setResizeListener(ResizeListener resizeListener) {
		this.resizeListener = resizeListener;
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public void onMraidOpen(String url) {
		// An open is the ad's click; outside the in-app browser it also leaves the application.
		if (eventListener != null) {
			eventListener.onClickEvent();
			if (!AdformSDK.isOpenAdInInAppBrowser()) eventListener.onAdLeftApplicationEvent();
		}
		Utils.openBrowser(context, url);
	}

	@Override
	public void onMraidClose() {
		if (closeListener != null) closeListener.onClose();
	}

	@Override
	public void onMraidPhonelUrl(String phone) {
		if (phone == null) return;
		// Only the tel scheme is handled: "tel:123" is viewed, while "sms:123" is logged and
		// dropped.
		Uri uri = Uri.parse(phone);
		if (!"tel".equalsIgnoreCase(uri.getScheme())) {
			Log.e("Unsupported phone url: " + phone);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onMraidCalendarEvent(Intent intent) {
		// The caller builds the intent; only the new-task flag is added here.
		if (intent != null) context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void onMraidPlayVideo(String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri data = Uri.parse(url);
		// The type is fixed to video/mp4 whatever the URL points to, so the system offers apps
		// that handle that type.
		intent.setDataAndType(data, "video/mp4");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onMraidUseCustomClose(boolean shouldUseCustomClose) {
		if(useCustomCloseListener != null) useCustomCloseListener.onUseCustomClose(shouldUseCustomClose);
	}

	@Override
	public void onMraidExpand(String url, final ExpandProperties properties) {
		if (expandListener == null) return;

		// The expanded ad runs in its own activity and gets its container through the
		// application-wide ad service. These two checks stop the expand before any work if that
		// service is missing.
		if (!(context.getApplicationContext() instanceof AdApplicationService.ServiceListener)) {
			Log.e("Error in resize/expand. Could not find global AdApplicationService initialization. Have you declared an Application to implement " + "AdApplicationService.ServiceListener ?");
			return;
		}

		if (((AdApplicationService.ServiceListener) context.getApplicationContext()).getAdService() == null) {
			Log.e("Error in resize/expand. Could not find global AdApplicationService initialization. Have you called AdApplicationService.init() ?");
			return;
		}

		final Bundle extraBundle;

		// Builds the layout extras from the host's animation type, default position, status-bar
		// height and screen size, plus the requested size. An AdParameterException aborts the
		// expand with a log line.
		try {
			extraBundle = ExpandCalculator.start()
				.addInt("OUTPUT_ANIMATION_TYPE", expandListener.getAnimationType())
				.addViewCoords("OUTPUT_DEFAULT_POS", expandListener.getDefaultCoords())
				.addDimen("INPUT_STATUS_BAR_HEIGHT", expandListener.getStatusBarHeight())
				.addDimen("INPUT_SCREEN_SIZE", expandListener.getScreenSize())
				.addDimen("INPUT_RESIZE_DIMEN", new Dimen(properties.getWidth(), properties.getHeight()))
				.calculateAndAddSize()
				.calculateStatusBarVisibility()
				.build();
		}
		catch (AdParameterException e) {
			Log.e("Error calculating expand parameters. " + e.getMessage());
			return;
		}

		// The host can still decline after the layout values are computed.
		if(!expandListener.isExpandReady()) return;

		// With a URL the expand is two-part: the URL loads into a new container, and the activity
		// starts only when that load completes. Without a URL, the host's one-part container is
		// expanded at once.
		if (url != null) {
			SingleInnerContainer innerContainer = new SingleInnerContainer(expandListener.getView().getContext(), new InnerLoaderListener() {
				@Override
				public void onLoadComplete(BaseInnerContainer baseInnerContainer) {
					// The listener is checked again because the load finishes asynchronously and
					// the listener may have been cleared in the meantime.
					if(expandListener != null) expand(expandListener.onExpandTwoPart(baseInnerContainer), properties, extraBundle, AdformEnum.ExpandType.TWO_PART, expandListener.getExpandDimBackground());
				}

				@Override
				public void onParamUpdate(BaseInnerContainer baseInnerContainer) {
					/** NO UP CALL **/
				}

				@Override
				public void onReady(BaseInnerContainer baseInnerContainer) {
					/** NO UP CALL **/
				}

				@Override
				public void onBannerNotMraid(BaseInnerContainer baseInnerContainer) {
					Log.debugError("Banner reported as not mraid!");
				}

				@Override
				public void onJSContentValidation(BaseInnerContainer baseInnerContainer, boolean isValid) {

				}
			},  null);

			innerContainer.showContent(url, false, true, false);
		} else {
			final BaseInnerContainer baseInnerContainer = expandListener.onExpandOnePart();
			expand(baseInnerContainer, properties, extraBundle, AdformEnum.ExpandType.ONE_PART, expandListener.getExpandDimBackground());
		}
	}

	private void expand(final BaseInnerContainer baseInnerContainer, final ExpandProperties properties, final Bundle extraBundle, final AdformEnum.ExpandType expandType, final boolean dimBackground) {
		AdActivity.startActivity(context, new BaseActivityController.ActivityCreationInterface() {

			@Override
			public Intent fillIntentData(Intent intent) {
				// The expand properties travel inside the same Bundle as the computed layout
				// values, under WEB_EXTRA.
				extraBundle.putSerializable("EXTRA_EXPAND_PROPERTIES", properties);
				intent.putExtra("BUNDLE_ACTIVITY_UNIQUE_ID", expandListener.getUniqueId());
				intent.putExtra("WEB_EXTRA", extraBundle);
				intent.putExtra("EXPAND_TYPE", expandType.getValue());
				intent.putExtra("DIM_OVERLAY_ENABLED", dimBackground);

				// This cast relies on the instanceof check in onMraidExpand. The container goes
				// through the service, while the intent carries only the values put above.
				AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) context.getApplicationContext();
				listener.getAdService().setInnerContainer(baseInnerContainer);

				return intent;
			}

			@Override
			public BaseActivityController.Type getControllerType() {
				return BaseActivityController.Type.EXPAND;
			}
		});
	}

	/**
	 * Places the resized ad at the ad's position plus the offsets. A size that does not fit while
	 * off-screen is not allowed, or a close button that would be off-screen, is refused with an
	 * AdParameterException, which goes back to the ad as a resize error.
	 */
	@Override
	public void onMraidResize(ResizeProperties properties) throws AdParameterException {
		if (resizeListener == null) return;

		Rect rootRect = resizeListener.getRootViewRect();
		// A null result means the requested size cannot be placed.
		Rect resizeRect = ResizeUtils.calculateResizeRect(properties, rootRect, resizeListener.getAdRect(), true);
		if (resizeRect == null) {
			throw new AdParameterException("Resize size does not fit the screen.");
		}
		Rect closeRect = resizeListener.getCloseBounds(properties.getClosePositionRules(), resizeRect);
		// Rect.contains requires the close area to lie wholly inside the root. For example, a root
		// of 0,0,1080,1920 refuses a close area whose right edge is 1100. A null close area skips
		// this check.
		if (closeRect != null && !rootRect.contains(closeRect)) {
			throw new AdParameterException("Close button would be off screen.");
		}
		// Only a resize that passed both checks reaches the host.
		resizeListener.onResize(resizeRect, properties);
	}

	@Override
	public void onMraidSetOrientation(boolean allowOrientationChange, AdformEnum.ForcedOrientation orientation) {
		if(orientationListener == null) return;

		// When changes are allowed, the orientation is unlocked whatever value was forced.
		// Otherwise LANDSCAPE or PORTRAIT is locked as given.
		if (!allowOrientationChange) {
			switch (orientation) {
				case LANDSCAPE:
					orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case PORTRAIT:
					orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				default:
					// Any other forced value locks the orientation the host last reported.
					if (orientationListener.getLastOrientation() == AdformEnum.OrientationType.LANDSCAPE) {
						orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
			}
		} else {
			orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	public void onMraidSavePicture(final String url) {
		if(savePictureListener == null) return;

		// Nothing is downloaded until the user confirms; Cancel only closes the dialog.
		AlertDialog.Builder alertDialogDownloadImage = new AlertDialog.Builder(context);
		alertDialogDownloadImage.setTitle("Picture store")
				.setMessage("Store picture to gallery?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The download target is the Pictures folder under the external
							// storage root.
							String filepath = Environment.getExternalStorageDirectory() + "/Pictures";

							PictureNetworkTask pictureNetworkTask = new PictureNetworkTask(NetworkRequest.Method.GET, url, filepath);
							pictureNetworkTask.setSuccessListener(new SuccessListener<PicEntity>() {
								@Override
								public void onSuccess(NetworkTask request, NetworkResponse<PicEntity> response) {
									// On success, the saved file's path from the response is
									// passed to GalleryScanner with the application context.
									GalleryScanner.newInstance().scanFile(context.getApplicationContext(), response.getEntity().getPicFilePath());
								}
							});

							pictureNetworkTask.setErrorListener(new ErrorListener() {
								@Override
								public void onError(NetworkTask request, NetworkError error) {
									// Failures reach the ad as a STORE_PICTURE error event.
									savePictureListener.getWebView().fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.STORE_PICTURE, "Error saving to file! " + error.getMessage());
								}
							});

							pictureNetworkTask.execute();
						} catch (Exception e) {
							Log.e(e.getMessage());
						}
					}
				}).setCancelable(true).show();

	}

	@Override
	public String onMraidGetScreenshot() {
		// Returns null without a host listener; otherwise returns whatever Utils.saveScreenshot
		// gives for the host's view.
		if(screenshotListener == null) return null;

		return Utils.saveScreenshot(context, screenshotListener.getView());
	}

	public interface ScreenshotListener {
		View getView();
	}

	public interface SavePictureListener {
		AdWebView getWebView();
	}

	/**
	 * getLastOrientation() is consulted only when changes are not allowed and the forced value is
	 * neither LANDSCAPE nor PORTRAIT.
	 */
	public interface OrientationListener {
		void setOrientation(int newOrientation);

		AdformEnum.OrientationType getLastOrientation();
	}

	/**
	 * isExpandReady() is asked only after the layout values are computed. Per expand, at most one
	 * of onExpandOnePart() or onExpandTwoPart() is called, depending on whether a URL was given.
	 */
	public interface ExpandListener {
		boolean isExpandReady();
		BaseInnerContainer onExpandOnePart();

		BaseInnerContainer onExpandTwoPart(BaseInnerContainer baseInnerContainer);

		View getView();

		Dimen getScreenSize();

		Dimen getStatusBarHeight();

		ViewCoords getDefaultCoords();

		boolean getExpandDimBackground();

		String getUniqueId();

		int getAnimationType();
	}

	/**
	 * getCloseBounds() may return null, which skips the off-screen close check in onMraidResize.
	 */
	public interface ResizeListener {
		AdWebView getWebView();

		void onResize(Rect rect, ResizeProperties resizeProperties);

		Rect getRootViewRect();

		Rect getAdRect();

		Rect getCloseBounds(ClosePositionRules closePosition, Rect contentRect);
	}

	public interface EventListener {
		void onClickEvent();

		void onAdLeftApplicationEvent();
	}

	public interface UseCustomCloseListener{
		void onUseCustomClose(boolean useCustomClose);
	}

	public interface CloseListener{
		void onClose();
	}
}
