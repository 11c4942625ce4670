package com.ixridor.sdk.parsers.enums;

/**
 * SINGLE sets the field to the bound value; ARRAY adds each bound value to the field's list.
 */
public enum ObjType {
    SINGLE,
    ARRAY
}
