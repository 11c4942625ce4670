/*
 * Callback that receives either a bid response on success or a failure message text.
 */
package com.ixridor.sdk.network.headerbidding;

import com.ixridor.sdk.network.entities.BidResponse;

public interface BidLoadListener {
    void onSuccess(BidResponse bidResponse);
    void onFail(String message);
}
