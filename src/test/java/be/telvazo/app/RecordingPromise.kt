package be.telvazo.app

import com.facebook.react.bridge.Promise
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Keeps how a module settled its promise: the resolved value, or the reject code and error. */
class RecordingPromise : Promise {
    /**
     * Counted down by whichever resolve or reject comes first, from any thread.
     */
    private val latch = CountDownLatch(1)
    /**
     * These fields are written before countDown, so they are visible to the test thread once await
     * returns.
     */
    var resolved: Any? = null
    var rejectCode: String? = null
    var rejectError: Throwable? = null

    override fun resolve(value: Any?) {
        resolved = value
        latch.countDown()
    }

    override fun reject(code: String, message: String?) {
        rejectCode = code
        rejectError = Exception(message)
        latch.countDown()
    }

    override fun reject(code: String, throwable: Throwable?) {
        rejectCode = code
        rejectError = throwable
        latch.countDown()
    }

    /**
     * This overload leaves rejectCode null.
     */
    override fun reject(throwable: Throwable) {
        rejectError = throwable
        latch.countDown()
    }

    /** Waits until the promise is settled. */
    fun await() = apply {
        // Fails after 10 s instead of hanging the test.
        if (!latch.await(10, TimeUnit.SECONDS)) throw AssertionError("the promise was not settled")
    }
}
