/*
 * Checked exception signalling a locked account, always with one fixed message.
 */
package com.valsafen.android.internal.endpoint;

public final class AccountLockedException extends Exception {

    public AccountLockedException() {
        super("This account has been locked");
    }
}
