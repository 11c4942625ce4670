package com.ixridor.sdk.resources;

import android.content.Context;

/**
 * Close button that CloseController puts on ads. Its picture is a placeholder, a dark grey cross
 * on a clear 32 dp square: a PNG per density, made by a script and kept here Base64 encoded.
 */
public class CloseImageButton extends BaseImageButton {

    private static final String MDPI = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAcUlEQVR42mNgGAWjYBTgAE5OTs/QMT304jWEGIPI1Ue0QfgMI0cPWQ7AZiCp6il2ALKhpKiluiNoZjm1HEGzLEk3y8l1BN0KJ7pZPuAOGFLxPyhywKAoA2heCtK0KB7UldGAVscD2iCha5NsFIyCEQMAIjLUMCbkN8QAAAAASUVORK5CYII=";
    private static final String LDPI = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAS0lEQVR42mNgGAUjEzg5OT1DxpSqI6gRm2Zi1JBkAbIBhOTJtoAQpigeqGo4qZZQNUVR1XCaWzAowp8uKWhoZDSaFhVUL+xGwfACAM3893GX3vwAAAAAAElFTkSuQmCC";
    private static final String HDPI = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAnUlEQVR42u2YQQ6AIAwEeRv/f4fv8OpBjUKB3TKTeKS7mxBbWgoAAAAYUGs9nj6lmk1iLYLR9boF/4hG1goN8EU4qs6wAG/iETWmBLgz0Ht+eoCriZ6zy0PImJ8VYnlTkzc/KoTceCFvPiqE/KAnb94+wNb3P8UfKEUPSNGFU8xBcpOo1Di91YPG+klp/ai3XqtYL7YsVosAAAAwgBMwwqhuUAEIBgAAAABJRU5ErkJggg==";
    private static final String XHDPI = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAw0lEQVR42u3a0Q3DMAhF0czm/efoHF2gapPGEIPPlfILjydZMeDjAAAAAACcY4zx+vV1yHlLzExB2fmmCZohKjNXiKg7wrLyhAv7R1xGjlQDrgiMjv+YAWdERsZewoBvQqPiLmfAJ7ERMcuYUK74mcLLFr+KCWV6g7bFP2VC2S6xbfFZJrSZF7QtPsqEtpOjtsVvb4Dz7w/gDuAWqA/QCZoF9DVh65HY9kNRY3GLEasxy1HrcQ8kPJHZ95EUAAAAAFTnDaWMjutV2ew5AAAAAElFTkSuQmCC";
    private static final String XXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAABLElEQVR42u3b2xHCMBBDUdeW/uugDlrgEWe13nNn+EbSnQkEh7UAAAAAAAAAAAAAoAfXdb2+fclcXKayULe82wpVlOqU9ZFSTxbrkvPxYk+U65CxtNzOgun5YgruKJmcLbLknUVTc8ULuKNsYqZWAv4pnJanrYBfSidlOULAN8VTchwn4JPyCRnGShg/fuUQxi8cxPiFEox/uISxJ2XGHy5hnYjxSZg9frqENQnjkzB7/BQJC3USLF8oweKFEixNgEuQxX0I+xrqHsCNmPH9DkSC8Z0FkGB858EkGN8zQST0Gr/ivYzv4dy88UkIGmC0BH9ROlhA5yztBZySp6WAEzO1EXB6rmgBk7LFlZyaL6KgjIXl5CwsJmthKXkLC8kMAAAAAAAAAAAAANt4A+Bj3gNc+1Y7AAAAAElFTkSuQmCC";
    private static final String DPI_560 = "iVBORw0KGgoAAAANSUhEUgAAAHAAAABwCAYAAADG4PRLAAABUUlEQVR42u3b24nDUBBEQcWm/ONwHI7BD0nTPVWw/9P3wILBPg4AAAAAAAAAAAAY7zzP17d/NoWPnTi4bc/lgyeNbtpy6+gJw1t2PDb8yfENG0aMf+IB0u8f9wB3PkLy7aMf4Y6HSL075iGufIzEmyMDXvEgaffGB/znoyTdWhXwHw+TcmdtwF8eJ+HGFQG/eaDp960L+MkjTb5NRPF6I4oXHFG84IjiBUcUT0TxtkQ8NhFPRPFEFG91ROWCIyoWHFGp4IgKBUdUJjiiIsERlQiOqEBwRC8vIP6FiieijxEi+iAvnojiiSieiAXxRCyIJ+LhS03iiSieiOL5XYSI4vl5WWs8EQviiVgQT8SCeCIODth236qAzTfWB9xyZ2XAjbfWBNx+b3RANwcHdHdwQLcHB3R/8APYEDzejuDhtgSPtid4sE0AAAAAAAAAAADwhDcBfEatRosd/QAAAABJRU5ErkJggg==";
    private static final String XXXHDPI = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAABgUlEQVR42u3dsRHDMAwEQdXG/utwHRoX4MiUCOD3ZpwLfxeb1wUAAAAAAAAAAAAAAAAAAAAAAAAAP1lrff79uTU8gA7DpNx5bJjK4yTcWGKcigNNv6/cQJVGmnxb6ZEqDDX1rjZDnRxr4k0txzox2LR72g/25miTbhkVwBvDTbljbABPjjfhhogAnhiw+/fHBbBzxM7fHh3AjiG7frcANozZ8ZsFsGnQbt8rgI2jdvpWEWwelvzgCMgPjoD84AjID46AfBGQLwLyRUC+CMgXAfkiIF8E5IuAfBGQLwLyRUC+CMgXAfkiIF8E5IuAfAEIgHwRkC8C8kVAvgjIFwH5IiBfBOSLgHwRkC8C8kVAvgjIFwH5IiBfBOSLoKr8it9Cvj+JIt/fxJHvjyLJ91exAvBn0QLwd/EC8GCEADwZIwCPRgnAs3EC8HCkADwdKwCPRwvA8/ECKDGUAA4O5bbgANwXHIAbgwNwZ3AAbgUAAAAAAAAAAAAAAAAAAAAAAACALzfaBKiYsY2b6AAAAABJRU5ErkJggg==";

    public CloseImageButton(Context context) {
        super(context);
        // The picture carries no word, so the button gets one for accessibility.
        setContentDescription("Close");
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
