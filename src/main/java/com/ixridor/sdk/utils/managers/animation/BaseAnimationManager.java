/*
 * Holds the open and animating state that the animation managers share, and runs the show and hide
 * sequence they follow. turnOn and turnOff ignore calls that would not change isOpen. They build
 * the animation synchronously through the subclass's init method, then post a pre runnable and the
 * animation runnable to the widget's view, which run in that order. The expand and collapse
 * listeners attached by subclasses set isAnimating, flip isOpen only when an animation ends, and
 * report each step to the widget properties and the optional callbacks.
 */
package com.ixridor.sdk.utils.managers.animation;

import android.view.animation.Animation;

import com.ixridor.sdk.containers.BaseCoreContainer;

public abstract class BaseAnimationManager
{
    public interface AnimatingWidgetCallbacks
    {
        public void onSliderStartedShowing();

        public void onSliderFinishedShowing();

        public void onSliderStartedHiding();

        public void onSliderFinishedHiding();
    }

    public interface AnimatingWidgetProperties
    {
        public BaseCoreContainer getView();

        public void setAnimating(boolean partIsAnimating);
    }
	
    public static final int DEFAULT_DURATION   = 500;
    public static final int DEFAULT_DELAY     = 0;

	/**
	 * Becomes true when an expand ends and false when a collapse ends, and setOpen can override
	 * it.
	 */
	protected boolean isOpen   = false;

	protected AnimatingWidgetProperties  mListenerProperties;

	protected boolean                    isAnimating      = false;
    protected AnimatingWidgetCallbacks   mListenerCallbacks;
	
	public BaseAnimationManager(AnimatingWidgetProperties listener)
	{
		mListenerProperties = listener;
	}
	
    public void turnOffImmediate()
    {
        turnOff(0);
    }

    public void turnOff()
    {
        turnOff(-1);
    }
    
    protected abstract void initOffAnimation(int overrideSpeed);

    /**
     * A hideSpeed of -1 keeps the configured duration and 0 hides at once. Since isOpen changes
     * only in onAnimationEnd, a second call made before the first hide ends passes this guard
     * again.
     */
    public void turnOff(int hideSpeed)
    {
        if (!isOpen)
            return;

        initOffAnimation(hideSpeed);
        
        mListenerProperties.getView().post(preHideRunnable);
        mListenerProperties.getView().post(animationRunnable);
    }

    public void turnOnImmediate()
    {
        turnOn(0);
    }

    public void turnOn()
    {
        turnOn(-1);
    }
    
    protected abstract void initOnAnimation(int overrideSpeed);

    public void turnOn(int showSpeed)
    {
        if (isOpen)
            return;

        initOnAnimation(showSpeed);
        
        mListenerProperties.getView().post(preShowRunnable);
        mListenerProperties.getView().post(animationRunnable);
    }
	
    abstract public void onPreOnRunnable();
    abstract public void onPreOffRunnable();
    
    protected abstract void runAnimation();

    private Runnable preShowRunnable = new Runnable()
    {
        public void run()
        {
            // destroy nulls mListenerProperties, so a runnable that still runs afterwards returns
            // here.
            if (mListenerProperties == null)
                return;
            
            onPreOnRunnable();
        }
    };

    private Runnable preHideRunnable = new Runnable()
    {
        public void run()
        {
            if (mListenerProperties == null)
                return;
            
            onPreOffRunnable();
        }
    };

    private Runnable animationRunnable = new Runnable()
    {
        public void run()
        {
            runAnimation();
        }
    };
	
    protected Animation.AnimationListener collapseListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            // A zero-length animation leaves isAnimating false and skips the started callback.
            // onAnimationEnd still updates the state and fires the finished callback.
            if (animation.getDuration() == 0)
                return;

            isAnimating = true;
            if (mListenerProperties != null)
            	mListenerProperties.setAnimating(true);
            
            if (mListenerCallbacks != null)
                mListenerCallbacks.onSliderStartedHiding();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            isOpen = false;
            isAnimating = false;
            if (mListenerProperties != null)
            	mListenerProperties.setAnimating(false);
            
            if (mListenerCallbacks != null)
                mListenerCallbacks.onSliderFinishedHiding();
        }
    };

    protected Animation.AnimationListener expandListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        	if (animation.getDuration() == 0)
    			return;
    		
            isAnimating = true;
            
            if (mListenerProperties != null)
            	mListenerProperties.setAnimating(true);
            
            if (mListenerCallbacks != null)
                mListenerCallbacks.onSliderStartedShowing();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            isOpen = true;
            isAnimating = false;
            if (mListenerProperties != null)
            	mListenerProperties.setAnimating(false);
            
            if (mListenerCallbacks != null)
                mListenerCallbacks.onSliderFinishedShowing();
        }
    };
	
	public boolean isAnimating()
	{
		return isAnimating;
	}
	
	public void setListenerCallbacks(AnimatingWidgetCallbacks listenerCallbacks)
	{
		mListenerCallbacks = listenerCallbacks;
	}
	
	/**
	 * Lets a caller force the state so that the next turnOn or turnOff passes its guard.
	 * ResizeAnimationController sets the opposite of the wanted state before each call.
	 */
	public void setOpen(boolean isOpen)
	{
		this.isOpen = isOpen;
	}
	
	public boolean isOpen()
	{
		return this.isOpen;
	}

	/**
	 * Removes the three runnables still queued on the view and drops both listeners. turnOn and
	 * turnOff use mListenerProperties without a null check, so they must not be called after this.
	 */
	public void destroy()
	{
		if (mListenerProperties != null)
		{
			mListenerProperties.getView().removeCallbacks(preShowRunnable);
			mListenerProperties.getView().removeCallbacks(preHideRunnable);
			mListenerProperties.getView().removeCallbacks(animationRunnable);
		}
		mListenerProperties = null;
		mListenerCallbacks = null;
	}
}
