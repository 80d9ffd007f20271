package com.valsafen.mediacodec.playerext;

/**
 * A thread that handles one pending message at a time (a newer one replaces it); others can hold it between two
 * messages (lock, unlock).
 */
public class PlayerThread extends Thread {
    private final PlayerThreadListener listener;
    private final LooperHandler handler;

    public PlayerThread(PlayerThreadListener listener, int priority, String name) {
        super(name);
        this.listener = listener;
        setPriority(priority);
        setDaemon(true);
        handler = new LooperHandler(this, name) {
            @Override
            void handleMessage(int message) {
                handleMessages(message);
            }
        };
    }

    @Override
    public void run() {
        LooperHandler.prepare();
        if (listener != null) {
            listener.onStart();
        }
        handler.loop();
        if (listener != null) {
            listener.onQuit();
        }
    }

    public void handleMessages(int message) {
        if (listener != null) {
            listener.handleMessage(message);
        }
    }

    public void removeAndSendMessage(int message) {
        handler.removeMessage(message);
        handler.sendMessage(message);
    }

    public void removeMessage(int message) {
        handler.removeMessage(message);
    }

    /** Waits until the thread is between two messages and keeps it there. */
    public void lock() {
        handler.lock();
    }

    public void unlock() {
        handler.unlock();
    }

    public void quit() {
        handler.quit();
    }

    public interface PlayerThreadListener {
        void handleMessage(int message);

        void onStart();

        void onQuit();
    }
}
