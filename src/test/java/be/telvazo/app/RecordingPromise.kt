package be.telvazo.app

import com.facebook.react.bridge.Promise

/** Keeps how a module settled its promise: the resolved value, or the reject code and error. */
class RecordingPromise : Promise {
    var settled = false
    var resolved: Any? = null
    var rejectCode: String? = null
    var rejectError: Throwable? = null

    override fun resolve(value: Any?) {
        settled = true
        resolved = value
    }

    override fun reject(code: String, message: String?) {
        settled = true
        rejectCode = code
        rejectError = Exception(message)
    }

    override fun reject(code: String, throwable: Throwable?) {
        settled = true
        rejectCode = code
        rejectError = throwable
    }

    override fun reject(throwable: Throwable) {
        settled = true
        rejectError = throwable
    }
}
