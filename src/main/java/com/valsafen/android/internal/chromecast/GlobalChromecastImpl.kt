/*
 * A process-wide singleton that starts and ends Google Cast sessions for all players. startSession
 * hands work to the main-thread helper, which finds the last resumed activity, obtains and stores
 * the shared CastContext, and shows a route-selection dialog only when no session exists.
 * stopSession depends on that stored CastContext, so it can only end a session after a start
 * attempt got as far as the activity lookup. exitConnectedManualPlayers walks every registered
 * view and exits casting on those that are connected and use the MANUAL strategy.
 */
package com.valsafen.android.internal.chromecast

import android.content.DialogInterface
import android.util.Log
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.GlobalChromecast
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.internal.activity.ActivityTracker
import com.valsafen.android.internal.collections.ThreadUtil
import com.valsafen.android.internal.context.SharedContextProvider

class GlobalChromecastImpl : GlobalChromecast {

    companion object {
        /**
         * Lazy creation is synchronized by default; the JvmName keeps this getter from clashing
         * with the explicit getInstance() on the JVM.
         */
        @get:JvmName("lazyInstance") private val instance by lazy {
            GlobalChromecastImpl()
        }

        @JvmStatic
        fun getInstance(): GlobalChromecastImpl = instance

        /**
         * Each early return logs and leaves castContext untouched, so a later stopSession still
         * reports that casting was never started.
         */
        private fun startCastSession(onDialogCancel: Runnable?, globalChromecast: GlobalChromecastImpl) {
            val activityTracker = ActivityTracker.getInstance()
            if (activityTracker == null) {
                Log.e(
                    "THEO_Chromecast",
                    "Tried to call startSession(), but cannot start a session because GlobalCast was not initialized with an Activity"
                )
                return
            }
            val activity = activityTracker.lastResumedActivity
            if (activity == null) {
                Log.e(
                    "THEO_Chromecast",
                    "Tried to call startSession(), but cannot start a session because no Activity is currently active."
                )
                return
            }
            val castContext = CastContext.getSharedInstance(activity)
            // Stored before the session check, so stopSession can also end a session that already
            // existed before this call.
            globalChromecast.castContext = castContext
            val currentCastSession = castContext.sessionManager.currentCastSession
            // With an existing session nothing is shown and onDialogCancel is never run.
            if (currentCastSession == null) {
                val mediaRouter = MediaRouter.getInstance(activity)
                val dialog = CastDialogFactory.createDialog(mediaRouter, castContext.mergedSelector, activity)
                // The cancel listener is attached only when a runner was supplied.
                if (onDialogCancel != null) {
                    dialog.setOnCancelListener { dialogInterface -> runOnDialogCancel(onDialogCancel, dialogInterface) }
                }
                dialog.show()
            }
        }

        private fun runOnDialogCancel(runner: Runnable, dialogInterface: DialogInterface?) {
            runner.run()
        }

        private fun endCastSession(castContext: CastContext, stopCasting: Boolean) {
            val sessionManager = castContext.sessionManager
            // In the Cast framework, passing true also stops the receiver application, while false
            // leaves it playing.
            sessionManager.endCurrentSession(stopCasting)
        }
    }

    /**
     * Set only by startCastSession and never cleared.
     */
    private var castContext: CastContext? = null

    /**
     * Method that exits cast on all TPVs where [CastStrategy] is set to manual
     */
    fun exitConnectedManualPlayers() {
        SharedContextProvider.valsafenViewSharedContext().tpvMap.values.forEach { valsafenView ->
            val playerCastState = valsafenView.cast.chromecast.state
            // Players in any other state are skipped.
            if (playerCastState != PlayerCastState.CONNECTED) {
                return@forEach
            }
            try {
                // A failed cast or exit is caught per player, so the remaining players are still
                // processed.
                val chromecast = valsafenView.cast.chromecast as ChromecastImpl
                if (CastStrategy.MANUAL == chromecast.castStrategy) {
                    chromecast.exit()
                }
            } catch (e: Exception) {
                Log.e("THEO_Chromecast", "Failed to exit players with CastStrategy.MANUAL: " + e.message)
            }
        }
    }

    override fun startSession() {
        startSession(null)
    }

    fun startSession(onDialogCancel: Runnable?) {
        // The activity and session are looked up when the helper runs the task, not at call time.
        ThreadUtil.createMainThreadUtil().runOrPost({ startCastSession(onDialogCancel, this) })
    }

    override fun stopSession() {
        stopSession(true)
    }

    fun stopSession(stopCasting: Boolean) {
        // Copied to a local so the queued task uses the value seen here even if the field changes
        // later.
        val castContext = this.castContext
        if (castContext == null) {
            Log.e(
                "THEO_Chromecast",
                "Tried to call stopSession(), but cannot stop casting because it was never started."
            )
            return
        }
        ThreadUtil.createMainThreadUtil()
            .runOrPost({ endCastSession(castContext, stopCasting) })
    }
}
