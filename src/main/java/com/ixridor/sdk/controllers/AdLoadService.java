/*
 * Loads an ad contract over the network and reports the outcome to a single Listener. load() pulls
 * request JSON and URL properties from the hooked ContractParameterListener, builds a
 * FullContractNetworkTask wired to this class's success and error listeners, and executes it. A
 * successful entity that is a VAST wrapper goes to the VastWrapperController created in the
 * constructor, which answers through onVastWrapperResponse or onVastWrapperError. Any other entity
 * goes straight to onLoadSuccess. Failures raised before or during the contract request go through
 * reportFail, which both notifies and logs.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.FullContractNetworkTask;

public class AdLoadService implements VastWrapperController.VastWrapperServiceListener {

	public interface Listener {
		void onLoadSuccess(ContractEntity adContent);

		void onLoadFail(String errorMessage);
	}

	private Listener listener;

	protected transient ContractParameterListener contractParameterListener;
	protected transient VastWrapperController mVastWrapperController;

	private transient AbsLoaderController.ParamListener paramListener;

	public AdLoadService() {
		mVastWrapperController = new VastWrapperController();
		mVastWrapperController.setListener(this);
	}

	public void load() {
		// Copied to a local so the null check and the property reads below all use the same
		// provider reference.
		ContractParameterListener provider = contractParameterListener;
		if (provider == null) {
			reportFail("Contract parameter provider is not hooked!");
			return;
		}

		String jsonProperties = null;
		String urlProperties = null;
		boolean hasCustomData = false;
		// Any of the three builder calls can throw; only an IllegalArgumentException keeps its
		// message, while a null along the chain (for example getRequestProperties() returning
		// null) is reported with a generic text.
		try {
			hasCustomData = provider.getRequestProperties().hasCustomData();
			jsonProperties = provider.getRequestProperties().build();
			urlProperties = provider.getUrlProperties().build();
		} catch (IllegalArgumentException e) {
			reportFail("Error getting request parameters. " + e.getMessage());
			return;
		} catch (NullPointerException e) {
			reportFail("Error getting request parameters. ");
			return;
		}

		getContractTask(jsonProperties, urlProperties, hasCustomData).execute();
	}

	/**
	 * Returns the task without executing it; load() calls execute(). The custom-data flag travels
	 * on the task so the success callback can read it back from the request.
	 */
	protected FullContractNetworkTask getContractTask(String param, String entityParam, boolean hasCustomData) {
		Log.debugWarning("Generated params: " + param);
		FullContractNetworkTask contractTask = new FullContractNetworkTask(entityParam);
		contractTask.setJsonEntity(param);
		contractTask.setCustomDataSet(hasCustomData);
		contractTask.setSuccessListener(successListener);
		contractTask.setErrorListener(errorListener);

		return contractTask;
	}

	private void reportFail(String errorMessage) {
		// Notifies only if a listener is set, but logs the message either way.
		Listener listener = this.listener;
		if (listener != null) {
			listener.onLoadFail(errorMessage);
		}

		Log.e(errorMessage);
	}

	public void setContractParameterListener(ContractParameterListener contractParameterListener) {
		this.contractParameterListener = contractParameterListener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private SuccessListener<ContractEntity> successListener = new SuccessListener<ContractEntity>() {
		@Override
		public void onSuccess(NetworkTask request, NetworkResponse<ContractEntity> response) {
			// A null response or null entity produces neither a success nor a failure callback.
			if (response != null && response.getEntity() != null) {
				// Custom data is marked as sent only once a non-null entity has arrived, not when
				// the request is issued.
				if (((FullContractNetworkTask) request).isCustomDataSet()) {
					AdformSDK.setCustomDataAsSent();
				}

				if (response.getEntity() instanceof VASTRoot) {
					VASTRoot vastRoot = (VASTRoot) response.getEntity();

					// A wrapper is not handed to the listener; the return leaves the final result
					// to onVastWrapperResponse or onVastWrapperError.
					boolean isWrapper = mVastWrapperController.isVastWrapper(vastRoot);
					if (isWrapper) {
						mVastWrapperController.loadWrapper(vastRoot, true);
						return;
					}
				}

				Listener listener = AdLoadService.this.listener;
				if (listener != null) {
					listener.onLoadSuccess(response.getEntity());
				}
			}
		}
	};

	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onError(NetworkTask request, NetworkError error) {
			// A null error message yields just "Error loading contract. " with an empty suffix.
			reportFail("Error loading contract. " + (error.getMessage() != null ? error.getMessage() : ""));
		}
	};

	public void setParamListener(AbsLoaderController.ParamListener paramListener) {
		this.paramListener = paramListener;
	}

	@Override
	public void onVastWrapperResponse(VASTRoot vastRoot) {
		Listener listener = this.listener;
		if (listener != null) {
			listener.onLoadSuccess(vastRoot);
		}
	}

	@Override
	public void onVastWrapperError(NetworkError error) {
		Listener listener = this.listener;
		if (listener != null) {
			// The fallback text is used only when the error object itself is null; a non-null
			// error with a null message passes null to onLoadFail. This path does not log.
			String errorMessage = "Vast wrapper error";
			if (error != null){
				errorMessage = error.getMessage();
			}
			listener.onLoadFail(errorMessage);
		}
	}
}
