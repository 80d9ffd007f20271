package com.valsafen.android.internal.collections

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlin.jvm.internal.Ref

/**
 * A thread handler that allows executing callbacks on the thread of the given [Looper].
 *
 * @property looper The looper of the thread this util is meant to be used on.
 */
internal class ThreadUtil private constructor(private val looper: Looper) {
    private val handler = Handler(looper)

    fun isOnThread(): Boolean {
        return looper == Looper.myLooper()
    }

    /**
     * Executes a [Runnable] on the thread this ThreadUtil is meant to be running on and returns
     * immediately.
     */
    @JvmOverloads
    fun post(runnable: Runnable, token: Any? = null) {
        // Posting at the current uptime runs the task as soon as possible, like post. It also tags
        // the task with the token, so removeCallbacks(runnable, token) can cancel it.
        token?.let {
            handler.postAtTime(runnable, token, SystemClock.uptimeMillis())
        } ?: run {
            handler.post(runnable)
        }
    }

    fun postDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    /**
     * Runs inline when already on this looper's thread, so ordering against tasks already queued
     * is not kept.
     */
    @JvmOverloads
    fun runOrPost(runnable: Runnable, token: Any? = null) {
        if (looper == Looper.myLooper()) {
            runnable.run()
        } else {
            post(runnable, token)
        }
    }

    @JvmOverloads
    fun runOrPostBlocking(runnable: Runnable, token: Any? = null) {
        // Runs inline on the looper thread, because that thread cannot wait for a task it has yet
        // to run.
        if (looper == Looper.myLooper()) {
            runnable.run()
        } else {
            var blockingRunnable: BlockingRunnable? = null
            try {
                val done = Ref.BooleanRef()
                blockingRunnable = BlockingRunnable(runnable, done)

                post(blockingRunnable, token)
                // Holds the same monitor as BlockingRunnable.run. The done flag covers a task that
                // finishes before wait() starts, and it covers spurious wakeups.
                synchronized(blockingRunnable) {
                    while (!done.element) {
                        (blockingRunnable as Object).wait()
                    }
                }
            } catch (e: InterruptedException) {
                // Drops the task only if it has not started yet. The interrupt flag is then
                // restored for the caller.
                blockingRunnable?.let { handler.removeCallbacks(it, token) }
                Thread.currentThread().interrupt()
            }
        }
    }

    fun clearCallbacksAndMessages() {
        // A null token matches every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A runnable that runs [runnable] and then wakes up the thread waiting for it to finish.
     */
    private class BlockingRunnable(private val runnable: Runnable,
                                   private val done: Ref.BooleanRef
    ) : Runnable {
        override fun run() {
            // Runs under the lock so that done and the notify are seen together by the waiting
            // thread.
            synchronized(this) {
                runnable.run()
                done.element = true
                (this as Object).notify()
            }
        }
    }

    companion object {
        fun isOnMainThread(): Boolean {
            return Looper.myLooper() == Looper.getMainLooper()
        }

        @JvmOverloads
        fun assertMainThread(message: String = "Not on main thread") {
            // Throws IllegalStateException off the main thread. It never logs and carries on.
            if (Looper.myLooper() != Looper.getMainLooper())
                throw IllegalStateException(message)
        }

        @JvmStatic
        fun createMainThreadUtil(): ThreadUtil {
            return ThreadUtil(Looper.getMainLooper())
        }

        @JvmStatic
        fun createThreadUtil(looper: Looper): ThreadUtil {
            return ThreadUtil(looper)
        }
    }
}
