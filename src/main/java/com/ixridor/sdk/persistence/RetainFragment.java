/*
 * Keeps a container view and an image placeholder alive across activity recreation:
 * setRetainInstance(true) keeps this instance, and the null view shows it carries no UI of its
 * own. setPlaceHolder swaps in a new placeholder but leaves the previous one in place for 500 ms,
 * using a Handler-posted runnable that onDetach and onDestroy cancel. On detach, the container and
 * placeholder are taken out of their parents, which leaves them free to be added to another
 * parent. On destroy, the container is destroyed and all view references are dropped.
 */
package com.ixridor.sdk.persistence;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.containers.BaseInnerContainer;

public class RetainFragment extends Fragment {
	public static final String RETAIN_FRAGMENT_TAG = "RETAIN_FRAGMENT_TAG";
	private Handler mHandler = new Handler();
	private String fragmentTag;
	private BaseInnerContainer innerContainer;
	private ImageView placeHolder;
	private ImageView placeHolderMarkedForRemoval;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the instance retained, a configuration change calls onDetach but not onDestroy, so
		// the fields below survive while the activity is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.debugSilent("onDestroy RetainFragment");
		// Cancelling first keeps a pending removal from running against views after this fragment
		// is gone.
		mHandler.removeCallbacks(placeholderRemover);
		placeHolder = null;
		placeHolderMarkedForRemoval = null;

		if (innerContainer != null) {
			innerContainer.destroy();
			innerContainer = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		mHandler.removeCallbacks(placeholderRemover);
		super.onDetach();

		// detach inner container by clearing its parent
		if (innerContainer != null && innerContainer.getParent() != null) {
			((ViewGroup) innerContainer.getParent()).removeAllViews();
		}

		// detach placeholder by clearing its parent
		if (placeHolder != null && placeHolder.getParent() != null) {
			((ViewGroup) placeHolder.getParent()).removeAllViews();
		}
	}

	public void setInnerContainer(BaseInnerContainer container) {
		this.innerContainer = container;
	}

	public String getFragmentTag() {
		return fragmentTag;
	}

	public void setFragmentTag(String tag) {
		this.fragmentTag = tag;
	}

	public BaseInnerContainer getInnerContainer() {
		return innerContainer;
	}

	/**
	 * Detaches the placeholder by removing all views from its parent, then returns it.
	 */
	public ImageView detachAndGetPlaceHoler() {
		if (placeHolder == null) {
			return null;
		}

		if (placeHolder.getParent() != null) {
			((ViewGroup) placeHolder.getParent()).removeAllViews();
		}

		return placeHolder;
	}

	public ImageView getPlaceHolder() {
		return placeHolder;
	}

	private Runnable placeholderRemover = new Runnable() {

		@Override
		public void run() {
			// The field is cleared only after an actual removal, so a marked view that already has
			// no parent stays referenced until the next setPlaceHolder.
			if (placeHolderMarkedForRemoval != null && placeHolderMarkedForRemoval.getParent() != null) {
				((ViewGroup) placeHolderMarkedForRemoval.getParent()).removeView(placeHolderMarkedForRemoval);
				placeHolderMarkedForRemoval = null;
			}
		}
	};

	public void setPlaceHolder(ImageView imageView) {
		// The old placeholder stays on screen for 500 ms before removal. If this is called again
		// within that time, the earlier marked view is removed at once.
		mHandler.removeCallbacks(placeholderRemover);
		// Running the remover now takes the previously marked view off screen before the next line
		// overwrites its reference; for example, calls at 0 ms with A and 200 ms with B remove A
		// at 200 ms and B at 700 ms.
		placeholderRemover.run();
		placeHolderMarkedForRemoval = placeHolder;
		mHandler.postDelayed(placeholderRemover, 500);
		placeHolder = imageView;
	}

}
