/*
 * Moves the listener's view between its place in the layout and the window's content frame to show
 * it fullscreen. toggle calls swap, which puts a same-sized placeholder at the view's index in its
 * parent and then re-adds the view to android.R.id.content with match-parent params and a bottom
 * margin. reset reverses this using the placeholder's parent, the saved index and the saved layout
 * params. The fullscreen flag records which state is current; setFullscreen overwrites it without
 * moving any view.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FullscreenController {
	
	public interface Listener {
		public View getView();
	}
	
	private transient FrameLayout rootView = null;
	private transient RelativeLayout placeholderView = null;
	
	private transient Listener listener = null;
	
	private boolean fullscreen = false;
	private int oldIndex = -1;
	private ViewGroup.LayoutParams oldParams = null;
	float bottomMargin = 0;
	
	public FullscreenController(Context context, Listener listener, float bottomMargin) {
		placeholderView = new RelativeLayout(context);
		this.listener = listener;
		this.bottomMargin = bottomMargin;
	}
	
	public void toggle() {
		if (listener == null) {
			return;
		}

		if (!fullscreen) {
			// swap returns false when there is no content frame or no parent, leaving fullscreen
			// false and the view untouched.
			fullscreen = swap();
		} else {
			if (reset()) {
				fullscreen = false;
			}
		}
	}
	
	/**
	 * Attempts to change listener view to show as fullscreen. If fails, returns false.
	 * @return True, if manages change view to fullscreen layer.
	 */
	private boolean swap() {
		rootView = (FrameLayout) listener.getView().getRootView().findViewById(android.R.id.content);
		if (rootView == null) {
			return false;
		}
		
		ViewGroup parent = (ViewGroup) listener.getView().getParent();
		if (parent == null) {
			return false;
		}
		
		// The child's position is saved so reset can restore the view at the same index in its
		// parent.
		int index = 0;
		
		int count = parent.getChildCount();
	    for(int i=0; i<count; i++){
	        if( parent.getChildAt(i)==listener.getView() ){
                index = i;
                break;
            }
	    }
		
		fullscreen = true;
		oldIndex = index;
		
		oldParams = listener.getView().getLayoutParams();
		
		if (parent instanceof RelativeLayout) {
			// The placeholder takes the view's current pixel size so the surrounding layout does
			// not shift, with params matching the parent's layout type.
			parent.addView(placeholderView, oldIndex, new RelativeLayout.LayoutParams(listener.getView().getWidth(), listener.getView().getHeight()));
		} else {
			parent.addView(placeholderView, oldIndex, new FrameLayout.LayoutParams(listener.getView().getWidth(), listener.getView().getHeight()));
		}
		
		parent.removeView(listener.getView());

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The bottom margin float is truncated to int.
		lp.setMargins(0, 0, 0, (int) bottomMargin);
		View v = listener.getView();
		v.setLayoutParams(lp);
		rootView.addView(v);
		
		return true;
	}
	
	/**
	 * Attempts to resize changed views layout to default layout. If not possible, makes nothing and returns false.
	 */
	private boolean reset() {
		if (rootView == null) {
			return false;
		}
		
		// Restoring relies on the placeholder still being attached, since its parent is the
		// insertion target and the saved index and params come from swap.
		rootView.removeView(listener.getView());
		listener.getView().requestLayout();

		ViewGroup parent = (ViewGroup) placeholderView.getParent();

		parent.addView(listener.getView(), oldIndex, oldParams);
		parent.removeView(placeholderView);
		parent.invalidate();
		
		oldIndex = -1;

		return true;
	}
	
	/**
	 * @return If true, view is shown in fullscreen mode.
	 */
	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}
}
