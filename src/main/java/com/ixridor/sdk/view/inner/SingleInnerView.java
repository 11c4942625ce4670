/*
 * Holds one web view that every ad load reuses. Current and next both return it, so content
 * changes in place without a transition.
 */
package com.ixridor.sdk.view.inner;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.containers.BaseInnerContainer;

public class SingleInnerView extends BaseInnerContainer {

	private AdWebView mWebView;

	public SingleInnerView(Context context, Bundle bundle) {
		this(context, null, 0, bundle);
	}

	public SingleInnerView(Context context, AttributeSet attrs, int defStyle,
			Bundle bundle) {
		super(context, attrs, defStyle, bundle);
	}

	@Override
	protected void initView() {
		// Uses the application context rather than the context passed to the constructor.
		mWebView = Utils.createWebView(mContext.getApplicationContext(),
				getMraidWebViewClient(), getMraidChromeClient());

		FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		// Index 0 places the web view beneath any other children of this container.
		addView(mWebView, 0, webViewParams);
	}

	@Override
	public AdWebView getCurrentWebView() {
		return mWebView;
	}

	@Override
	protected AdWebView getNextWebView() {
		return mWebView;
	}

	@Override
	protected void innerChangeAnimation() {
		// ignore do not use animation on single content
	}

	@Override
	public void destroyWebView() {
		// The client is detached first, then the web view is destroyed. Unlike the flip container,
		// this leaves the view attached to the layout.
		mWebView.setWebViewClient(null);
		mWebView.destroy();
	}

}
