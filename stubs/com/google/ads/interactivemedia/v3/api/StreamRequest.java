// Stand-in for Google IMA's StreamRequest (the IMA SDK; see ImaSdkFactory): a DAI stream, on demand (content source and
// video ids) or live (asset key), as the path the stream server answers it at.
package com.google.ads.interactivemedia.v3.api;

public final class StreamRequest {
    final String path;

    StreamRequest(String path) {
        this.path = path;
    }
}
