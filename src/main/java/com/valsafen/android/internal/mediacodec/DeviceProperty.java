package com.valsafen.android.internal.mediacodec;

import android.os.Build;

/**
 * The properties of the device a blacklist entry can match, named like the fields of {@link Build}.
 */
public enum DeviceProperty
{
    BOARD,
    BRAND,
    DEVICE,
    HARDWARE,
    MANUFACTURER,
    MODEL,
    PRODUCT;

    public String getValue() {
        switch (this) {
            case BOARD: return Build.BOARD;
            case BRAND: return Build.BRAND;
            case DEVICE: return Build.DEVICE;
            case HARDWARE: return Build.HARDWARE;
            case MANUFACTURER: return Build.MANUFACTURER;
            case MODEL: return Build.MODEL;
            default: return Build.PRODUCT;
        }
    }
}
