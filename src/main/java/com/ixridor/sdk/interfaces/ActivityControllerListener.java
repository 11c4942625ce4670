package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Lets a container shown in AdActivity report its show and hide animations and its end to the
 * activity controller.
 */
public interface ActivityControllerListener {

    void onStartAnim();

    void onEndAnim();

    /**
     * @param errorMessage null when the container finished without error
     */
    void onFinish(BaseInnerContainer innerContainer, String errorMessage);
}
