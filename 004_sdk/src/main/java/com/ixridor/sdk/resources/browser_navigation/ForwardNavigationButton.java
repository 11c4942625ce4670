package com.ixridor.sdk.resources.browser_navigation;

import android.content.Context;

import com.ixridor.sdk.resources.BaseImageButton;

/**
 * Forward button of the in-app browser. Its picture is a placeholder, a green triangle pointing
 * right on a clear 32 dp square: a PNG per density, made by a script and kept here Base64 encoded.
 */
public class ForwardNavigationButton extends BaseImageButton {

    private static final String MDPI = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAWklEQVR42u3WOw4AEBBFUXtT2KadUukQzC/x3k2mP4WYSYkxtijX0sIBY8IBIZAZwBWyA7hATgCmkBuACeQFoAqRAFQgGgAR5AsA3iPE+4jwlhHeQcLDlDGPOgG6sBh44qsTAAAAAElFTkSuQmCC";
    private static final String LDPI = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAQElEQVR42mNgGAUjEzgvcP9PcwtgmOYW0MQibBZQ1SJ8FlDFImIsoMgiUiwgy6JBZcHQi+Shl9GGZmE3CoYXAABAV9OzYOWiiwAAAABJRU5ErkJggg==";
    private static final String HDPI = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAfUlEQVR42u3YSw6AIAxFUfbGwG26Uxw5I0aBlr56b8ICTkL4tBQiIiISqJ5HkwfcSx4gCekBpCBPAAnIG0BoyBdASMgIIBRkBhACsgKwFbISsAViAXCFWAJcIB4AUwiAzFuIY5SLLPtTguc0H5rsX0rGKgy2/jBaJCIiIoMul6NO9lhEvcUAAAAASUVORK5CYII=";
    private static final String XHDPI = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAq0lEQVR42u3awQ2DMAxA0ezWA2uyaTlxQ4gWSOz4fYkFngQkTlqTJEmSJF3rsy7f8gD7Ux6gJMQRQCmIM4ASEFcApob4BWBKiH8ApoK4AzAFxBMAqSGeBEgJ8QZAKog3AVJA9AAIDdETICTECIBQECMBQkBEABgKEQlgCAQAr4CPoN+ghZClsM2Q7bCBiJGYoaixuIMRR2MORx2Pl74g0SpW/pKUJEmSJGVvA+VfF/0kSj9HAAAAAElFTkSuQmCC";
    private static final String XXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAA+UlEQVR42u3awQ3DQAwDQfeWR9pMp8krNZCSZgE3wAEM487PI0mSJEmSJEmSJEkzen3eXyuEAf6PNcIAIEoAQJQAgCgBAFECAKIEAEQJAIgSABAlACBKAECUAIAoAQBRAgCiBABECQCIEoDTEE0AJyEaAU5BNAOcgJgAsBpiEsBKiIkAqyAmA6yA2AAwGmITwEiIjQCjIDYDjIAAAMAryPAAfIYaHoCjCMMDcBxteACuJA1/FOC5mOEPAzzyc+4pAGuHAKwcArBuCMCqIQBrhgCsGAKwXgjAaiEAa4UArBQCsE4IwCohAGuEAKwgSZIkSZIkSZIkSTX9AJQ5MjWYurnZAAAAAElFTkSuQmCC";
    private static final String DPI_560 = "iVBORw0KGgoAAAANSUhEUgAAAHAAAABwCAYAAADG4PRLAAABF0lEQVR42u3ZsQ0CQBADQXojoE06hYge8N6s9A14otM/HpIkSZIkSZIkSZIkSZIk/X3P9+tjhXHA37PGOCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICCDICOBpyBLgScgi4CnIMuAJyAuAachLgEnIi4ApyMuACUiA45DgAIIDCA6gMwIcQHAAwQH0nQQOIDiA4LKA1EYBaY0CUhoFpDMKSGUUkMYoIIVRQOuPAlp9FNDao4BWHgW07iigVUcBrTkKaMVRQOuNAlptFNBao4BWGgW0ziigVUYBrTEKaAVJkiRJkiRJkiRJkiRJkpb6Aryrg2ayQypvAAAAAElFTkSuQmCC";
    private static final String XXXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAABI0lEQVR42u3SoREAIRAEQXJDfJpkCuolDjc9VZfAbY8hSZIkSZIkSZIkSZIkSZIkSZIkSdfm+rYvxAH85xtxACAAAAIAIAAAAgAgAAACACAAAAIAIAAAAgAgAAACACAAAAIAIAAAAgAgAAACACAAAAIAIAAAAgAgAAACACAAAAIAIAAAAgAgAAACACAAAAIAIAAAAgAgAAACAAAAYHgADA+A4QEwPACGB8DwABgeAMMDYHgADA+A4QEwPACGB8DwABgeAMOHAVgpCsA6UQBWiQKwRhSAFaIAfD8KwNejAHw7CsCXowB8NwrAV6MAfDMKwBejAHwvCsDXogB8KwrAl6IAfCcKwFeiAHwjCsAXJEmSJEmSJEmSJEmSJEmSJEmSJOlFB8EgX/FTuPyBAAAAAElFTkSuQmCC";

    public ForwardNavigationButton(Context context) {
        super(context);
        // The picture carries no word, so the button gets one for accessibility.
        setContentDescription("Forward");
    }

    @Override
    public String getEncodedMdpi() {
        return MDPI;
    }

    @Override
    public String getEncodedLdpi() {
        return LDPI;
    }

    @Override
    public String getEncodedHdpi() {
        return HDPI;
    }

    @Override
    public String getEncodedXHdpi() {
        return XHDPI;
    }

    @Override
    public String getEncodedXXHdpi() {
        return XXHDPI;
    }

    @Override
    public String getEncoded560() {
        return DPI_560;
    }

    @Override
    public String getEncodedXXXHdpi() {
        return XXXHDPI;
    }
}
