package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.view.base.BaseCoreContainer;

/**
 * Plays the VIDEO_URL extra in a VideoView that fills a full-size container. It provides no core
 * ad container.
 */
public class VideoActivityController extends BaseActivityController {

    public static final String VIDEO_URL = "VIDEO_URL";

    private VideoView videoView;
    public VideoActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
        super(context, extras, controllerListener);
    }

    @Override
    public View initView() throws IllegalArgumentException {
        RelativeLayout mainContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams mainContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        videoView = new VideoView(context);
        String url = extras.getString(VIDEO_URL);

        videoView.setVideoPath(url);
        videoView.start();

        mainContainer.addView(videoView, mainContainerLayoutParams);

        return mainContainer;
    }

    @Override
    public BaseCoreContainer getCoreContainer() {
        // Always null for video, so callers of getCoreContainer must accept a null container.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackgroundPositionUpdate(ViewCoords backCoords) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void resetView() {
        // Unlike the resize controller, this sends no broadcast and only closes the activity.
        controllerListener.finishActivity();
    }

    @Override
    public void destroy() {

    }
}
