/*
 * Checked exception signalling a publication that was not found, with one fixed message.
 */
package com.valsafen.android.internal.endpoint;

public final class PublicationNotFoundException extends Exception {

    public PublicationNotFoundException() {
        super("The publication could not be found");
    }
}
