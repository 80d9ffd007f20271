package com.valsafen.android.internal.util;

/**
 * A gate one thread waits at until another signals it; a signal given before the wait is kept.
 */
public final class OutputGate {
    private boolean signalled;

    public synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    public synchronized void await() {
        while (!signalled) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        signalled = false;
    }

    /** Waits at most this long; true when signalled. */
    public synchronized boolean await(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!signalled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        signalled = false;
        return true;
    }
}
