package com.ixridor.sdk.mraid;

import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.services.AdRefreshService;

/**
 * The banner refresh service of the older AdView line: an AdRefreshService that asks the view it
 * is bound to for the request parameters.
 */
public class AdService extends AdRefreshService {

    /**
     * The view a service is bound to; it supplies the parameters of each ad request.
     */
    public interface AdServiceBinder extends ContractParameterListener {
    }

    public void setListener(AdServiceBinder binder) {
        setContractParameterListener(binder);
    }
}
