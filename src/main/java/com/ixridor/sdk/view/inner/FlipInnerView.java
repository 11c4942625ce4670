/*
 * Shows ads in two stacked web views inside a ViewAnimator, sliding the newly loaded one up into
 * place while the old one slides out. getNextWebView chooses which web view to load into.
 * innerChangeAnimation then posts showNext, which brings that same view forward because the
 * animator's child order matches mWebViews. When the slide-in ends, the animating flag is cleared
 * and the view that just left the screen is blanked. It will hold the next ad.
 */
package com.ixridor.sdk.view.inner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.containers.BaseInnerContainer;

import java.util.ArrayList;

public class FlipInnerView extends BaseInnerContainer {
	/**
	 * FLIP_SPEED is the duration in milliseconds of both slides; VIEW_COUNT is how many web views
	 * the loop in initView creates.
	 */
	public static final int FLIP_SPEED = 500;
	public static final int FLIP_OFFSET = 0;
	public static final int VIEW_COUNT = 2;

	private ViewAnimator mViewAnimator;
	private ArrayList<AdWebView> mWebViews;

	public FlipInnerView(Context context) {
		this(context, null);
	}

	public FlipInnerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlipInnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runnable for flipping ViewAnimator contents
	 */
	private Runnable mFlipContentRunnable = new Runnable() {

		@Override
		public void run() {
			// The animator is built only outside edit mode, so it may still be null here.
			if (mViewAnimator != null) {
				mViewAnimator.showNext();
			}
		}

	};

	@Override
	protected void innerChangeAnimation() {
		// The first load goes into the view already on screen, so it needs no flip; only later
		// loads do. Posting runs showNext on the view's UI thread.
		if (isLoadedMoreThanOnce()) {
			post(mFlipContentRunnable);
		}
	}

	@Override
	protected void initView() {
		setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// In the layout editor no animator or web views are built, leaving both fields null.
		if (!isInEditMode()) {
			// set view flipping
			mViewAnimator = new ViewAnimator(mContext);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			mWebViews = new ArrayList<AdWebView>();
			// Each web view is added to the animator and to mWebViews in the same order, which
			// lets getNextView predict the child showNext will reveal.
			for (int i = 1; i <= VIEW_COUNT; i++) {
				AdWebView webView = Utils.createWebView(mContext,
						getMraidWebViewClient(), getMraidChromeClient());

				FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);

				mViewAnimator.addView(webView, webViewParams);
				// save webviews
				mWebViews.add(webView);
			}

			// slide in anim
			TranslateAnimation inAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			// The incoming view starts one parent height below (fromY 1.0) and moves to 0. The
			// outgoing view moves from 0 to one height above (-1.0), so content scrolls upward.
			inAnimation.setDuration(FLIP_SPEED);
			inAnimation.setStartOffset(FLIP_OFFSET);

			inAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (getBaseListener() != null) {
						getBaseListener().setAnimating(true);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the in-animation has this listener, so the animating flag brackets one
					// flip.
					if (getBaseListener() != null) {
						getBaseListener().setAnimating(false);
					}

					unloadOldContent();
				}
			});

			// slide out anim
			TranslateAnimation outAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			outAnimation.setDuration(FLIP_SPEED);
			outAnimation.setStartOffset(FLIP_OFFSET);

			mViewAnimator.setInAnimation(inAnimation);
			mViewAnimator.setOutAnimation(outAnimation);

			addView(mViewAnimator, params);

		}
	}

	@Override
	public AdWebView getCurrentWebView() {
		return (AdWebView) mViewAnimator.getCurrentView();
	}

	@Override
	protected AdWebView getNextWebView() {
		// if ad loaded first time
		if (!isLoadedMoreThanOnce()) {
			// Before any flip, the visible view itself receives the first ad.
			return (AdWebView) mViewAnimator.getCurrentView();
		}

		// Later loads go into the hidden view. With two views, current index 1 yields index 0, and
		// index 0 yields index 1.
		return (AdWebView) getNextView(mWebViews, mViewAnimator.getCurrentView());
	}

	public void unloadOldContent() {
		// this webview is the old webview that will show on the next page flip
		AdWebView hiddenWebView = (AdWebView) getNextView(mWebViews,
				getCurrentWebView());
		
		// Once the flip ends, the hidden view is the one that just slid out. Loading empty HTML
		// clears its old ad before it is reused.
		hiddenWebView
				.loadDataWithBaseURL("about:unload_content", "", "text/html", "UTF-8", null);

		// clean screen shot
		Utils.cleanScreenshot(getContext(), FlipInnerView.this);
	}

	/**
	 * Searches by reference and returns the element after currentView, wrapping from last to
	 * first. It returns null if currentView is not in the list.
	 */
	private View getNextView(ArrayList<? extends View> views, View currentView) {
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) == currentView) {
				if ((i + 1) < views.size()) {
					return views.get(i + 1);
				} else {
					return views.get(0);
				}
			}
		}
		return null;
	}

	@Override
	public void destroyWebView() {
		// Each web view's client is detached before it is destroyed.
		for (AdWebView mWebView : mWebViews) {
			mWebView.setWebViewClient(null);
			mWebView.destroy();
		}

		removeAllViews();
	}

}
