/*
 * Collects string name and value pairs in a HashMap through chained addCustomParam calls;
 * buildParams returns that same map.
 */
package com.ixridor.sdk.builders;

import java.util.HashMap;

public class CustomParamBuilder {

    public static CustomParamBuilder startCreating(){
        return new CustomParamBuilder();
    }

    private CustomParamBuilder(){
        customParams = new HashMap<>();
    }

    private HashMap<String, String> customParams;

    /**
     * A null name is skipped, a null value is kept, and a repeated name overwrites the earlier
     * value.
     */
    public CustomParamBuilder addCustomParam(String paramName, String paramValue){
        if(paramName != null){
            customParams.put(paramName, paramValue);
        }
        return this;
    }

    public HashMap<String, String> buildParams(){
        return customParams;
    }
}
