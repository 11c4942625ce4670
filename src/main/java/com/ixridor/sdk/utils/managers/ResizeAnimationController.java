/*
 * Animates a resize by standing a snapshot in for the live content. The listener's inner view is
 * drawn into a bitmap and shown in an ImageView (the mock view) that is added to the listener's
 * view, and an AnimationSetManager moves and resizes that mock. Every mock added is tracked in
 * mScrapViews and removed by clearScrap. mDefaultRunnable calls clearScrap once the 500 ms
 * duration has passed, and clearAnimation and destroy cancel the pending work.
 */
package com.ixridor.sdk.utils.managers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.utils.entities.ResizeFlexEntity;
import com.ixridor.sdk.utils.managers.animation.AnimationSetManager;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.PlaceholderInnerContainer;

import java.util.ArrayList;

public class ResizeAnimationController
{
	public enum AnimationType
	{
		EXPAND,
		COLLAPSE
	}

	private Listener mListener;

	private ArrayList<View> mScrapViews;

	private Handler mHandler;

	private AnimationType mLastAnimationType;
	private Runnable mLastAfterAnimationRunnable;
	/**
	 * The snapshot view that the property listener reads while the set is built and started, so it
	 * must exist before the manager turns on or off.
	 */
	private ImageView mMockView;

	private AnimationSetManager mAnimationManager;

	public interface Listener
	{
		View getView();

		BaseInnerContainer getInnerView();

		ResizeFlexEntity getExpandFlex();

		ResizeFlexEntity getCollapseFlex();

		Dimen getResizedDimen();
	}

	public ResizeAnimationController(Listener listener)
	{
		mHandler = new Handler();
		mListener = listener;
		mScrapViews = new ArrayList<View>();
	}

	/**
	 * Adds a visible mock at the given position and size without clearing earlier scrap, so
	 * repeated calls stack mocks until clearScrap runs. With useCrop the snapshot is first trimmed
	 * to its non-zero pixels: a 10x10 capture with content in columns 2..5 and rows 3..7 becomes a
	 * 4x5 bitmap.
	 */
	public void prepareAnimation(Point currentPos, Dimen currentDimen, boolean useCrop)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentDimen.width, currentDimen.height);
		
		Bitmap dirtyBitmap = PlaceholderInnerContainer.loadBitmapFromView(mListener.getInnerView(), mListener.getInnerView().getWidth(), mListener.getInnerView().getHeight());
		if (useCrop)
		{
			Rect visibleRect = findEmptyPixels(dirtyBitmap);
			// The rect edges are inclusive pixel indices, createBitmap takes width and height
			dirtyBitmap = Bitmap.createBitmap(dirtyBitmap, visibleRect.left, visibleRect.top, visibleRect.right - visibleRect.left + 1, visibleRect.bottom - visibleRect.top + 1);
		}
		
		mMockView = new ImageView(mListener.getInnerView().getContext());
		mMockView.setImageBitmap(dirtyBitmap);

		mMockView.setScaleType(ImageView.ScaleType.MATRIX);

		ViewGroup viewContainer = (ViewGroup) mListener.getView();
		viewContainer.addView(mMockView, layoutParams);
		mMockView.setX(currentPos.x);
		mMockView.setY(currentPos.y);
		mScrapViews.add(mMockView);
	}

	/**
	 * Builds the same snapshot but never crops it and adds it hidden. clearScrap runs after
	 * addView and before the new mock is listed, so older mocks go and the new one stays.
	 */
	private void internalPrepareAnimation(Point currentPos, Dimen currentDimen)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentDimen.width, currentDimen.height);
		Bitmap dirtyBitmap = PlaceholderInnerContainer.loadBitmapFromView(mListener.getInnerView(), mListener.getInnerView().getWidth(), mListener.getInnerView().getHeight());
		mMockView = new ImageView(mListener.getInnerView().getContext());
		mMockView.setImageBitmap(dirtyBitmap);
		
		mMockView.setScaleType(ImageView.ScaleType.MATRIX);
		
		ViewGroup viewContainer = (ViewGroup) mListener.getView();
		mMockView.setVisibility(View.INVISIBLE);
		viewContainer.addView(mMockView, layoutParams);
		mMockView.setX(currentPos.x);
		mMockView.setY(currentPos.y);
		clearScrap();
		mScrapViews.add(mMockView);
	}

	/**
	 * A fresh AnimationSetManager is built on each call, so isAnimating is false and the switch
	 * always runs. setOpen forces the opposite state so the turnOn or turnOff guard passes. Both
	 * runnables get the same 500 ms delay, and the caller's is posted first, so it runs before
	 * mDefaultRunnable removes the mock.
	 */
	public void animateResize(boolean showAfterPrep, BaseAnimationManager.AnimatingWidgetProperties animatingWidgetProperties, AnimationType animationType, Runnable afterAnimationRunnable)
	{
		mLastAnimationType = animationType;
		mLastAfterAnimationRunnable = afterAnimationRunnable;

		// The expand entity's start point and size are used for both types. This must come before
		// turnOn or turnOff because building the set reads mMockView.
		internalPrepareAnimation(mListener.getExpandFlex().getStartPoint(), mListener.getExpandFlex().getStartDimen());

		if (showAfterPrep)
			mMockView.setVisibility(View.VISIBLE);

		mAnimationManager = new AnimationSetManager(animatingWidgetProperties, mAnimationPropertyListener);
		if (mListener.getView() instanceof BaseAnimationManager.AnimatingWidgetCallbacks)
			mAnimationManager.setListenerCallbacks((BaseAnimationManager.AnimatingWidgetCallbacks) mListener.getView());

		if (!mAnimationManager.isAnimating())
		{
			switch (mLastAnimationType)
			{
				case EXPAND:
					mAnimationManager.setOpen(false);
					mAnimationManager.turnOn();
					break;
				case COLLAPSE:
					mAnimationManager.setOpen(true);
					mAnimationManager.turnOff();
					break;
			}
		}

		if (mLastAfterAnimationRunnable != null)
			mHandler.postDelayed(mLastAfterAnimationRunnable, mAnimationPropertyListener.getAnimationDuration());

		if (mDefaultRunnable != null)
			mHandler.postDelayed(mDefaultRunnable, mAnimationPropertyListener.getAnimationDuration());
	}

	public void clearAnimation()
	{
		if (mMockView != null)
			mMockView.clearAnimation();
		if (mLastAfterAnimationRunnable != null)
			mHandler.removeCallbacks(mLastAfterAnimationRunnable);

		if (mDefaultRunnable != null)
			mHandler.removeCallbacks(mDefaultRunnable);

		clearScrap();
		mLastAfterAnimationRunnable = null;
	}

	/**
	 * A field initializer, so it exists before the constructor body runs. It is posted after every
	 * animateResize.
	 */
	private Runnable mDefaultRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			clearScrap();
		}
	};

	public void clearScrap()
	{
		for (View scrapView : mScrapViews)
		{
			if (scrapView.getParent() != null)
				((ViewGroup) scrapView.getParent()).removeView(scrapView);
		}
		mScrapViews.clear();
	}

	/**
	 * Fills the set with a translate and a resize taken from the collapse or expand entity and
	 * applied to mMockView, with no start delay. The 500 ms here is both the set's duration and
	 * the handler delay in animateResize.
	 */
	private AnimationSetManager.PropertyListener mAnimationPropertyListener = new AnimationSetManager.PropertyListener()
	{

		@Override
		public AnimationSet getCollapseAnimation(AnimationSet animationSet)
		{
			animationSet.addAnimation(ResizeFlexEntity.createTranslateAnimFromEntity(mListener.getCollapseFlex()));
			animationSet.addAnimation(ResizeFlexEntity.createResizeAnimFromEntity(mMockView, mListener.getCollapseFlex()));
			return animationSet;
		}

		@Override
		public AnimationSet getExpandAnimation(AnimationSet animationSet)
		{
			animationSet.addAnimation(ResizeFlexEntity.createTranslateAnimFromEntity(mListener.getExpandFlex()));
			animationSet.addAnimation(ResizeFlexEntity.createResizeAnimFromEntity(mMockView, mListener.getExpandFlex()));
			return animationSet;
		}

		@Override
		public int getAnimationDuration()
		{
			return 500;
		}

		@Override
		public int getAnimationDelay()
		{
			return 0;
		}

		@Override
		public View getViewToAnimate()
		{
			return mMockView;
		}

	};
	
	// Finds the bounds of the non-transparent content of the bitmap
	private Rect findEmptyPixels(Bitmap image)
	{
		// Edges are inclusive pixel indices, and -1 means not found yet. Each pass scans whole
		// columns or rows inward from one side and stops at the first one holding a pixel whose
		// ARGB value is not 0.
		Rect visibileRect = new Rect(-1, -1, -1, -1);
		for (int x = 0; x < image.getWidth(); x++)
		{
			for (int y = 0; y < image.getHeight(); y++)
			{
				if (image.getPixel(x, y) != 0)
				{
					visibileRect.left = x;
					break;
				}
			}
			if (visibileRect.left != -1)
				break;
		}

		// The right and bottom passes stop before index 0, so content found only in column 0 or
		// row 0 leaves that edge at -1, and the clamp below turns it into 0.
		for (int x = image.getWidth()-1; x > 0; x--)
		{
			for (int y = 0; y < image.getHeight(); y++)
			{
				if (image.getPixel(x, y) != 0)
				{
					visibileRect.right = x;
					break;
				}
			}
			if (visibileRect.right != -1)
				break;
		}
		
		for (int y = 0; y < image.getHeight(); y++)
		{
			for (int x = 0; x < image.getWidth(); x++)
			{
				if (image.getPixel(x, y) != 0)
				{
					visibileRect.top = y;
					break;
				}
			}
			if (visibileRect.top != -1)
				break;
		}
		
		for (int y = image.getHeight() - 1; y > 0; y--)
		{
			for (int x = 0; x < image.getWidth(); x++)
			{
				if (image.getPixel(x, y) != 0)
				{
					visibileRect.bottom = y;
					break;
				}
			}
			if (visibileRect.bottom != -1)
				break;
		}
		
		// A bitmap whose pixels are all 0 ends as (0,0,0,0), which prepareAnimation crops to the
		// single pixel at the origin.
		if (visibileRect.left < 0)
			visibileRect.left = 0;
		if (visibileRect.right < 0)
			visibileRect.right = 0;
		if (visibileRect.top < 0)
			visibileRect.top = 0;
		if (visibileRect.bottom < 0)
			visibileRect.bottom = 0;
		return visibileRect;
	}

	public ImageView getMockView()
	{
		return mMockView;
	}
	
	public void normalizeMock()
	{
		if (mMockView != null)
		{
			mMockView.setX(0);
			mMockView.setY(0);
		}
	}

	public AnimationType getLastAnimationType()
	{
		return mLastAnimationType;
	}

	/**
	 * Cancels both pending runnables and drops the handler and listener. It does not remove mocks,
	 * and later calls that reach mHandler or mListener find them null.
	 */
	public void destroy()
	{
		if (mLastAfterAnimationRunnable != null)
			mHandler.removeCallbacks(mLastAfterAnimationRunnable);
		if (mDefaultRunnable != null)
			mHandler.removeCallbacks(mDefaultRunnable);
		mLastAfterAnimationRunnable = null;
		mHandler = null;
		mListener = null;
	}
}
