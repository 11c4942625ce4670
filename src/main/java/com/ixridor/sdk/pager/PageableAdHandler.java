/*
 * Pagers passed to DisplayController.setPager must implement this, or setPager throws.
 */
package com.ixridor.sdk.pager;

public interface PageableAdHandler {

    void initAdContainer(TouchHandler touchHandler);
}
