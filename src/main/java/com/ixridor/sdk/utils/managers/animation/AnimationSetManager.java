/*
 * Plays an AnimationSet supplied by a PropertyListener through the open and closed state machine
 * of BaseAnimationManager. turnOn or turnOff first calls the matching init method, which has the
 * listener fill a fresh set and attaches the base's expand or collapse listener. The base then
 * posts the pre callback and runAnimation to the view, and runAnimation starts the set on the
 * listener's view to animate.
 */
package com.ixridor.sdk.utils.managers.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public class AnimationSetManager extends BaseAnimationManager
{
    public interface PropertyListener
    {
        public AnimationSet getCollapseAnimation(AnimationSet animationSet);

        public AnimationSet getExpandAnimation(AnimationSet animationSet);
        
        public int getAnimationDuration();

        public int getAnimationDelay();

        public View getViewToAnimate();
    }

    public interface PostPreListeners
    {
        public void onPreOnRunnable();
        public void onPostOnRunnable();
        public void onPreOffRunnable();
        public void onPostOffRunnable();
    }
	
	private PropertyListener mListenerPropertyListener;
	
	private AnimationSet mAnimationSet;
	
	private PostPreListeners mListenerPostPre;

    public AnimationSetManager(AnimatingWidgetProperties listener, PropertyListener listenerPropertyListener)
    {
        super(listener);
        mListenerPropertyListener = listenerPropertyListener;
    }

    @Override
    protected void initOffAnimation(int overrideSpeed)
    {
        // The set does not share one interpolator. An overrideSpeed of -1 keeps the listener's
        // duration, and any other value, such as 0 from the immediate variants, replaces it.
        mAnimationSet = new AnimationSet(false);
        mAnimationSet = mListenerPropertyListener.getCollapseAnimation(mAnimationSet);
        mAnimationSet.setDuration((overrideSpeed == -1) ? mListenerPropertyListener.getAnimationDuration() : overrideSpeed);
        mAnimationSet.setStartOffset(mListenerPropertyListener.getAnimationDelay());
        mAnimationSet.setAnimationListener(collapseListener);
    }

    @Override
    protected void initOnAnimation(int overrideSpeed)
    {
    	mAnimationSet = new AnimationSet(false);
        mAnimationSet = mListenerPropertyListener.getExpandAnimation(mAnimationSet);
        mAnimationSet.setDuration((overrideSpeed == -1) ? mListenerPropertyListener.getAnimationDuration() : overrideSpeed);
        mAnimationSet.setStartOffset(mListenerPropertyListener.getAnimationDelay());
        mAnimationSet.setAnimationListener(expandListener);
    }

    @Override
    public void onPreOnRunnable()
    {
    	// Forwarded only when a PostPreListeners has been set.
    	if (mListenerPostPre != null)
    		mListenerPostPre.onPreOnRunnable();
    }

    @Override
    public void onPreOffRunnable()
    {
    	if (mListenerPostPre != null)
    		mListenerPostPre.onPreOffRunnable();
    }
    
    @Override
    protected void runAnimation()
    {
        // A null here means destroy has run, and destroy also nulled the property listener, so a
        // runnable still queued does nothing.
        if (mListenerProperties == null)
            return;
        
        mListenerPropertyListener.getViewToAnimate().startAnimation(mAnimationSet);
    }

    public void setListenerPostPre(PostPreListeners listenerPostPre)
    {
        mListenerPostPre = listenerPostPre;
    }
	
	@Override
	public void destroy()
	{
		mListenerPropertyListener = null;
		super.destroy();
	}
}
