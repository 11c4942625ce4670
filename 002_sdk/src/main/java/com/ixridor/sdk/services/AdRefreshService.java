/*
 * Runs a repeating ad-contract request loop and notifies observers with each result.
 * onStartService schedules an immediate FullContractNetworkTask, whose URL comes from the
 * ContractParameterListener and whose JSON body is attached in doBeforeExecution. The success
 * listener reads the refresh interval, banner size and impression URL from an AdServingEntity, or
 * passes a VAST wrapper to VastWrapperController, which answers through onVastWrapperResponse or
 * onVastWrapperError. Every path except a video fallback, a wrapper load or a missing listener
 * ends in scheduleNextGetInfo, which either freezes the service or schedules the next request.
 * Pause and resume share timerStop so that the remaining wait survives a pause.
 */
package com.ixridor.sdk.services;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.VastWrapperController;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.FullContractNetworkTask;
import com.ixridor.sdk.utils.CoreConstants;

import java.io.Serializable;

public class AdRefreshService extends ObservableService implements Serializable, VastWrapperController.VastWrapperServiceListener
{
	public static final boolean DEBUG = false;
	/**
	 * Milliseconds; onResumeService never schedules a request sooner than this.
	 */
	public static final int DEFAULT_DELAY = 1000;

	/**
	 * Absolute time at which the next request is due, computed as getCurrent() plus the delay in
	 * milliseconds.
	 */
	protected long timerStop;
	protected long timerPauseOffset = 0 ;
	/**
	 * Refresh interval in seconds. -1 means no value has been received, so the default interval
	 * applies, and 0 turns refreshing off.
	 */
	protected long contractRefreshInterval = -1;
	protected String contractImpressionUrl;
	/**
	 * Transient listeners are null after deserialization, and the methods that use them check for
	 * null first.
	 */
	protected transient ContractParameterListener contractParameterListener;
	protected BannerSizeEntity bannerSize;
	protected transient AbsLoaderController.ParamListener paramListener;
	protected transient VideoFallbackListener videoFallbackListener;
	/**
	 * Java field initializers do not run on deserialization, so the success listener creates this
	 * controller again if it is null.
	 */
	protected transient VastWrapperController mVastWrapperController;

	public AdRefreshService(){
		super();
		// The controller gets this service as its listener, so wrapper results come back through
		// onVastWrapperResponse and onVastWrapperError.
		mVastWrapperController = createVastWrapperController();
	}

	protected void scheduleNextGetInfo()
	{
		// Any negative interval other than -1 gives 0 here. For example, -5 becomes 0 and freezes
		// the service once requestSequenceNumber is above 0.
		long delaySeconds = contractRefreshInterval > -1 ? contractRefreshInterval : 0;

		// Do not schedule if refresh is disabled.
		if ( contractRefreshInterval == 0l )
		{
			freezeService();
			return;
		}

		//set default refresh period to 30 sec
		if ( contractRefreshInterval == -1 )
		{
			delaySeconds = CoreConstants.REFRESH_SECONDS;
		}

		// No refresh delay, but at least one request has already been made
		if ( delaySeconds == 0l && requestSequenceNumber > 0)
		{
			freezeService();
			return;
		}

		// Example: an interval of 15 sets timerStop to now plus 15000. The delay passed on is the
		// time left until timerStop.
		timerStop = getCurrent() + delaySeconds * 1000;
		scheduleRequest( getRequest(), timerStop - getCurrent() );
	}

	/**
	 * Creates the listeners again when needed, because transient field initializers do not run
	 * after deserialization. The URL may be null when getUrlProperties fails.
	 */
	protected FullContractNetworkTask getRequest()
	{
		if( successListener == null )
		{
			successListener = createSuccessListener();
		}

		if ( errorListener == null )
		{
			errorListener = createErrorListener();
		}

		FullContractNetworkTask getTask = new FullContractNetworkTask( getUrlProperties() );
		getTask.setSuccessListener(successListener);
		getTask.setErrorListener(errorListener);

		return getTask;
	}

	/**
	 * Returns null when there is no listener or no URL builder, or when build() throws
	 * IllegalArgumentException, which is logged.
	 */
	String getUrlProperties()
	{
		if ( contractParameterListener == null )
		{
			return null;
		}

		try
		{
			if ( contractParameterListener.getUrlProperties() == null )
			{
				return null;
			}

			return contractParameterListener.getUrlProperties().build();
		}
		catch ( IllegalArgumentException e )
		{
			Log.e( e.getMessage() );
			return null;
		}
	}

	protected void resetParams()
	{
		// Setting -1 makes the next schedule use the default interval unless a new response sets
		// its own; bannerSize is left as it is.
		contractRefreshInterval = -1;
		contractImpressionUrl = null;
	}

	/**
	 * Returns null instead of the task when there is no listener or the request properties fail to
	 * build. It records whether custom data went out, so that a success can mark it as sent.
	 */
	@Override
	protected FullContractNetworkTask doBeforeExecution( FullContractNetworkTask networkTask )
	{
		try
		{
			if ( contractParameterListener == null )
			{
				return null;
			}

			RequestPropertyBuilder2 jsonProperties = contractParameterListener.getRequestProperties();
			String builtParams = jsonProperties.build();
			Log.debugWarning( "Request params: " + builtParams );
			networkTask.setCustomDataSet( jsonProperties.hasCustomData() );
			networkTask.setJsonEntity( builtParams );
			return networkTask;
		}
		catch ( IllegalArgumentException e )
		{
			Log.e( e.getMessage() );
			return null;
		}
	}

	@Override
	protected void onStartService()
	{
		scheduleRequest( getRequest(), 0 );
	}

	@Override
	protected void onStopService()
	{
		resetParams();
		if (mVastWrapperController != null)
			mVastWrapperController.onStopService();
	}

	@Override
	protected void onPauseService()
	{
		timerPauseOffset = timerStop - getCurrent();
		if (mVastWrapperController != null)
			mVastWrapperController.onPauseService();
	}

	@Override
	protected void onResumeService()
	{
		// Example: 400 ms left gives 1000 and 5000 ms left gives 5000. A wait that is already
		// overdue, which is negative, also gives 1000.
		long delay = timerStop - getCurrent();
		scheduleRequest( getRequest(), delay > DEFAULT_DELAY ? delay : DEFAULT_DELAY );
	}

	@Override
	protected void onFreezeService()
	{
	}

	private void notifyError( NetworkError error )
	{
		setChanged();
		// Observers receive the NetworkError itself, not an ad entity.
		notifyObservers( error );
	}

	public int getLoadCount()
	{
		return requestSequenceNumber;
	}

	@Override
	public Status getStatus()
	{
		return super.getStatus();
	}

	public String getContractImpressionUrl()
	{
		return contractImpressionUrl;
	}

	public void setContractParameterListener( ContractParameterListener contractParameterListener )
	{
		this.contractParameterListener = contractParameterListener;
	}

	transient SuccessListener successListener = createSuccessListener();
	private SuccessListener createSuccessListener(){
		return new SuccessListener()
		{
			@Override
			public void onSuccess(NetworkTask request, NetworkResponse response)
			{
				ContractResponse contractResponse = (ContractResponse) response;

				AdformEnum.BannerType bannerType = contractResponse.getBannerType();

				// Clearing the values first means a response without an ad entity leaves the
				// interval at -1, so the default refresh applies.
				resetParams();

				// A cleared listener drops the response without notifying observers or
				// rescheduling, which ends the loop.
				if ( contractParameterListener == null )
				{
					return;
				}

				// Mark custom data as sent
				if ( ( (ContractNetworkTask) request ).isCustomDataSet() )
				{
					AdformSDK.setCustomDataAsSent();
				}

				if ( contractResponse.getEntity() != null )
				{
					if ( contractResponse.getEntity() instanceof AdServingEntity )
					{
						AdServingEntity adServingEntity = (AdServingEntity) contractResponse.getEntity();
						if ( adServingEntity.getAdEntity() != null ) //will prevent to use possibly 'empty' object
						{
							contractRefreshInterval = adServingEntity.getAdEntity().getRefreshInterval();
							bannerSize = adServingEntity.getAdEntity().getBannerSizeEntity();
						}
						// Set even when the ad entity is null.
						contractImpressionUrl = AdServingEntity.getImpressionUrl( adServingEntity );
					}
					else if ( contractResponse.getEntity() instanceof VASTRoot )
					{
						boolean isWrapper;
						VASTRoot root = (VASTRoot)contractResponse.getEntity();
						if ( mVastWrapperController == null )
						{
							mVastWrapperController = createVastWrapperController();
						}
						isWrapper = mVastWrapperController.isVastWrapper(root);
						if (isWrapper)
						{
							//Observers are triggered when load is successful
							mVastWrapperController.loadWrapper( root, true );
							// Rescheduling happens later in onVastWrapperResponse or
							// onVastWrapperError.
							return;
						}
					}

					triggerObservers( contractResponse.getEntity() );
					scheduleNextGetInfo();
				}
				else
				{
					// An empty entity passes no error, only the banner type, so a video response
					// can trigger a fallback.
					retryRequest( null, bannerType );
				}
			}
		};
	}

	private VastWrapperController createVastWrapperController(){
		VastWrapperController vastWrapperController = new VastWrapperController();
		vastWrapperController.setListener(this);
		return vastWrapperController;
	}

	transient ErrorListener errorListener = createErrorListener();
	private ErrorListener createErrorListener(){
		return new ErrorListener()
		{
			@Override
			public void onError( NetworkTask request, NetworkError error )
			{
				resetParams();

				if ( contractParameterListener == null )
				{
					return;
				}

				// The banner type is null here, so a network error never takes the video-fallback
				// branch.
				retryRequest( error, null );
			}
		};
	}

	void retryRequest( final NetworkError error, AdformEnum.BannerType bannerType)
	{
		// A fallback needs all of these: a VIDEO banner, a fallback master tag other than -1, and
		// a current request that is not already the fallback.
		if ( ( bannerType == AdformEnum.BannerType.VIDEO) && ( paramListener != null ) && ( paramListener.getFallbackMasterTagId() != -1 ) && ( !paramListener.isThisFallback() ) )
		{
			// The listener is notified before getRequest() reads the URL properties for the
			// replacement request, which is sent without delay.
			onVideoFallback();
			scheduleRequest( getRequest(), 0 );
		}
		else
		{
			if ( error != null )
			{
				notifyError( error );
			}
			scheduleNextGetInfo();
		}
	}

	public void setParamListener( AbsLoaderController.ParamListener paramListener )
	{
		this.paramListener = paramListener;
	}

	void onVideoFallback()
	{
		if (videoFallbackListener != null)
			videoFallbackListener.onVideoFallback();
	}

	public void setVideoFallbackListener( VideoFallbackListener videoFallbackListener )
	{
		this.videoFallbackListener = videoFallbackListener;
	}


	@Override
	public void onVastWrapperResponse( VASTRoot vastRoot )
	{
		triggerObservers( vastRoot );
		scheduleNextGetInfo();
	}

	@Override
	public void onVastWrapperError( NetworkError error )
	{
		notifyError(error);
		scheduleNextGetInfo();
	}

	public interface VideoFallbackListener
	{
		void onVideoFallback();
	}
}
