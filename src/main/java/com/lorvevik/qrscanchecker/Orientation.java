package com.lorvevik.qrscanchecker;

/**
 * Whether a view is portrait or landscape.
 */
public enum Orientation {

    /**
     * Only two orientations are distinguished; there are no reverse variants.
     */
    PORTRAIT, LANDSCAPE;

}
