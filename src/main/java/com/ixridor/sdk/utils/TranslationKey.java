/*
 * Keys for the four texts of the store-picture prompt.
 */
package com.ixridor.sdk.utils;

public enum TranslationKey {
    STORE_PICTURE_TITLE,
    STORE_PICTURE_MESSAGE,
    STORE_PICTURE_OK,
    STORE_PICTURE_CANCEL
}
