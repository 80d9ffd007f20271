package com.valsafen.android.internal.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tracks the app's last resumed activity through its application's activity callbacks. There is none until one is
 * initialised with an activity (a player created with an activity does it).
 */
class ActivityTracker private constructor(private val application: Application) : Application.ActivityLifecycleCallbacks {
    var lastResumedActivity: Activity? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        lastResumedActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === lastResumedActivity) lastResumedActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private var instance: ActivityTracker? = null

        fun getInstance(): ActivityTracker? = instance

        /** Tracks the activities of the application of [activity] from now on. */
        fun init(activity: Activity) {
            if (instance?.application === activity.application) return
            instance = ActivityTracker(activity.application).also { activity.application.registerActivityLifecycleCallbacks(it) }
        }
    }
}
