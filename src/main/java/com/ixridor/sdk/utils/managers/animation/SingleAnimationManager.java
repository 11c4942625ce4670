/*
 * Works like the set-based manager but plays a single Animation taken from an AnimationProperties
 * source. The init methods take the collapse or expand animation as the source returns it. They
 * set the duration, start offset and base listener on that object itself, so a source that returns
 * the same instance each time has those settings overwritten on every call.
 */
package com.ixridor.sdk.utils.managers.animation;

import android.view.View;
import android.view.animation.Animation;

public class SingleAnimationManager extends BaseAnimationManager
{
    public interface AnimationProperties
    {
        public Animation getCollapseAnimation();

        public Animation getExpandAnimation();

        public int getAnimationDuration();

        public int getAnimationDelay();

        public View getViewToAnimate();

        public void onPreOnRunnable();
        public void onPreOffRunnable();
    }
	
	private AnimationProperties mListenerAnimationProperties;
	
	private Animation mAnimation;

    public SingleAnimationManager(AnimatingWidgetProperties listener, AnimationProperties listenerAnimationProperties)
    {
        super(listener);
        mListenerAnimationProperties = listenerAnimationProperties;
    }

    @Override
    protected void initOffAnimation(int overrideSpeed)
    {
        mAnimation = mListenerAnimationProperties.getCollapseAnimation();
        mAnimation.setDuration((overrideSpeed == -1) ? mListenerAnimationProperties.getAnimationDuration() : overrideSpeed);
        mAnimation.setStartOffset(mListenerAnimationProperties.getAnimationDelay());
        mAnimation.setAnimationListener(collapseListener);
    }

    @Override
    protected void initOnAnimation(int overrideSpeed)
    {
        mAnimation = mListenerAnimationProperties.getExpandAnimation();
        mAnimation.setDuration((overrideSpeed == -1) ? mListenerAnimationProperties.getAnimationDuration() : overrideSpeed);
        mAnimation.setStartOffset(mListenerAnimationProperties.getAnimationDelay());
        mAnimation.setAnimationListener(expandListener);
    }

    @Override
    public void onPreOnRunnable()
    {
        // Pre callbacks go straight to the properties source without a null check, and destroy
        // nulls it only after the queued runnables stop reaching here.
        mListenerAnimationProperties.onPreOnRunnable();
    }

    @Override
    public void onPreOffRunnable()
    {
        mListenerAnimationProperties.onPreOffRunnable();
    }
    
    @Override
    protected void runAnimation()
    {
        if (mListenerProperties == null)
            return;
        
        mListenerAnimationProperties.getViewToAnimate().startAnimation(mAnimation);
    }

    /**
     * Returns the animation built by the last turnOn or turnOff, or null before either has run.
     */
    public Animation getAnimation()
    {
        return mAnimation;
    }
	
	@Override
	public void destroy()
	{
		mListenerAnimationProperties = null;
		super.destroy();
	}
}
