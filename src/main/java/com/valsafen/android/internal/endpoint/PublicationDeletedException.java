/*
 * Checked exception signalling a deleted publication, always with one fixed message.
 */
package com.valsafen.android.internal.endpoint;

public final class PublicationDeletedException extends Exception {

    public PublicationDeletedException() {
        super("The publication got deleted");
    }
}
