/*
 * Provides an abstract RelativeLayout base for the ad views placed inside a container. It stores
 * the position, size, visibility and viewable percentage that the outer container pushes in.
 * destroy sets a destroyed flag and onResume clears it. Subclasses build their views in initView
 * and apply changes in updateParams.
 */
package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.network.entities.Dimen;

public abstract class BaseInnerContainer extends RelativeLayout {
	public static final String URL_MRAID_CACHE_DIR = "android_cache_lib";

	protected Point currentPosition = new Point(0, 0);
	protected Dimen size = new Dimen(0, 0);
	protected boolean visibleState = false;
	/**
	 * ActivityContainer sets this to 0, to 100 or to a rounded visibility percentage.
	 */
	protected int viewablePercentage;

	private boolean destroyed = false;

	public BaseInnerContainer(Context context) {
		super(context);
		// initView runs from every constructor, i.e. inside the superclass constructor, so a
		// subclass's own field initializers have not run yet when it executes.
		initView();
	}

	public BaseInnerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BaseInnerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseInnerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	protected abstract void initView();

	public void onRetain() {
	}

	// Animation hooks for subclasses
	public void onShowAnimationStart() {
	}

	public void onShowAnimationEnd() {
	}

	public void onHideAnimationStart() {
	}

	public void onHideAnimationEnd() {
	}

	public void onResume() {
		// Clearing the flag lets a destroyed inner container count as active again after a resume.
		destroyed = false;
	}

	public void onPause() {
	}

	public abstract void updateParams(int... flags);

	public void setCurrentPosition(Point currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setCurrentPositionWithUpdate(Point currentPosition) {
		this.currentPosition = currentPosition;
		// Unlike setCurrentPosition, this also triggers updateParams with UPDATE_CUR_POS.
		updateParams(MraidBridge.UPDATE_CUR_POS);
	}

	public void setSize(Dimen size) {
		this.size = size;
	}

	public void setVisibleState(boolean visibleState){
		this.visibleState = visibleState;
	}

	public void setViewablePercentage(int viewablePercentage){
		this.viewablePercentage = viewablePercentage;
	}

	protected boolean isDestroyed() {
		return destroyed;
	}

	public void destroy() {
		destroyed = true;
	}
}
