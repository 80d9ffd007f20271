package com.valsafen.android.connector.mediasession;

public final class R {
    private R() {
    }
}
