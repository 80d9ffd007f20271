package com.valsafen.mediacodec.drm.widevine;

/**
 * The protection data of a track: its PSSH box and default key id.
 */
public final class DrmInfo {
    private final byte[] pssh;
    private final byte[] drmKeyId;

    public DrmInfo(byte[] pssh, byte[] drmKeyId) {
        this.pssh = pssh;
        this.drmKeyId = drmKeyId;
    }

    public byte[] getPssh() {
        return pssh;
    }

    public byte[] getDrmKeyId() {
        return drmKeyId;
    }

    public boolean isEmpty() {
        return pssh == null || pssh.length == 0;
    }
}
