package com.valsafen.android.internal.util.lifecycle

/**
 * Told when the activity that shows the player resumes or pauses.
 */
interface LifeCycleListener {
    /**
     * Called when the activity resumes; onTPVActivityPause is its counterpart.
     */
    fun onTPVActivityResume()

    fun onTPVActivityPause()
}
