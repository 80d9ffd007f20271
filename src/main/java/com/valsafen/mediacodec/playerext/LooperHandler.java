/*
 * Runs a single-slot message loop with a lock handshake between two threads. loop() waits on
 * messageBlocker and passes the pending message to the subclass's handleMessage(int) unless
 * blocked is set; message holds one value, 0 means none, and each sendMessage overwrites the
 * previous value. lock() sets blocked and blocking, then keeps signalling messageBlocker until the
 * loop thread clears blocking in handleLock, or until commandBlocker.await(500) returns false.
 * unlock resumes dispatching, and quit clears all state and wakes both sides.
 */
package com.valsafen.mediacodec.playerext;

import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.util.OutputGate;

import java.util.concurrent.atomic.AtomicInteger;

abstract class LooperHandler {
    private OutputGate commandBlocker;
    private volatile boolean active;
    private volatile boolean blocked;
    private volatile boolean blocking;
    private final AtomicInteger message = new AtomicInteger();
    private OutputGate messageBlocker;
    private final String TAG;

    public static void prepare() {
    }

    abstract void handleMessage(int message);

    LooperHandler(Thread thread, String TAG) {
        this.messageBlocker = new OutputGate();
        this.commandBlocker = new OutputGate();
        this.active = true;
        this.blocked = false;
        this.blocking = false;
        this.TAG = TAG;
    }

    private void handleLock() {
        // Clears blocking only while blocked, acknowledging the lock() caller through
        // commandBlocker.
        if (this.blocked && this.blocking) {
            this.blocking = false;
            this.commandBlocker.signal();
        }
    }

    private void handleMessage() {
        if (this.active && this.message.get() != 0) {
            // getAndSet consumes the value atomically, so a message arriving during dispatch is
            // kept for the next pass.
            handleMessage(this.message.getAndSet(0));
        }
    }

    public synchronized void lock() {
        if (this.active) {
            this.blocking = true;
            this.blocked = true;
            do {
                if (!this.blocking) {
                    return;
                }
                this.messageBlocker.signal();
            } while (this.commandBlocker.await(500));
            this.blocking = false;
        }
    }

    public void loop() {
        try {
            while (this.active) {
                handleLock();
                this.messageBlocker.await();
                // While blocked, the pending message is kept rather than dropped.
                if (!blocked) {
                    handleMessage();
                }
            }
        } catch (Exception e) {
            Logger.logInfo(this.TAG, "HespThreadException: " + e);
            quit();
        }
        Logger.logInfo(this.TAG, "Leaving thread");
    }

    public void quit() {
        this.active = false;
        this.blocked = false;
        this.blocking = false;
        this.message.set(0);
        // Signalling both gates wakes a waiting lock() caller and the loop thread, which then see
        // active as false.
        this.commandBlocker.signal();
        this.messageBlocker.signal();
    }

    public void release() {
        // Lets a lock() caller return after its next wake-up without the loop thread's
        // acknowledgement.
        this.blocking = false;
        this.commandBlocker.signal();
    }

    void removeMessage(int message) {
        if (this.active) {
            // Clears the slot only if it still holds this value, so a newer message is not
            // removed.
            this.message.compareAndSet(message, 0);
        }
    }

    void sendMessage(int message) {
        if (this.active) {
            this.message.set(message);
            this.messageBlocker.signal();
        }
    }

    public synchronized void unlock() {
        this.blocked = false;
        this.blocking = false;
        this.messageBlocker.signal();
    }
}
