/*
 * Serializable holder for a single integer code, which stays 0 until setCode is called.
 */
package com.ixridor.sdk.network.entities;

import java.io.Serializable;

public class MetaEntity implements Serializable{
    int code;

    public void setCode(int _code){
        code = _code;
    }

    public int getCode(){
        return code;
    }
}
