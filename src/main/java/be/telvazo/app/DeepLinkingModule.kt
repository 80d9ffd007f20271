/*
 * Lets JavaScript open a URL through an external ACTION_VIEW intent while the DeepLinkMainActivity
 * component is disabled, and Android does not deliver intents to disabled components. Construction
 * enables the component. openLinkViaBrowser disables it, starts the intent, then re-enables it one
 * second later on the main looper. enableDeepLinking does each toggle by reading the current
 * PackageManager state and writing only when it differs from the requested one.
 */
package be.telvazo.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DeepLinkingModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
    /**
     * React Native registers the module with JavaScript under this returned name.
     */
    override fun getName(): String {
        return TAG
    }

    /**
     * Runs on every construction, so a component left disabled by a re-enable that never ran is
     * restored.
     */
    init {
        enableDeepLinking(true)
    }

    @ReactMethod
    fun openLinkViaBrowser(url: String) {
        Log.d(TAG, "open deeplink url: $url")
        // Disabled before startActivity so the intent is resolved while DeepLinkMainActivity
        // cannot be picked.
        enableDeepLinking(false)
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme())
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            reactApplicationContext.startActivity(intent)
        } catch (e: Exception) {
            // A failed launch is only logged, and the re-enable below is still scheduled.
            Log.d(TAG, "opening Intent failed: ${e.message}")
        }
        // Posted whether or not the launch succeeded, so the component stays disabled for about
        // 1000 ms in either case.
        Handler(Looper.getMainLooper()).postDelayed({
            enableDeepLinking(true)
        }, 1000)
    }

    /**
     * Exceptions from PackageManager are caught and logged, so a failed toggle leaves the state as
     * it was and never reaches the caller.
     */
    private fun enableDeepLinking(enable: Boolean) {
        try {
            val context = reactApplicationContext
            val pm = context.packageManager
            val launchMainActivity =
                ComponentName(context, "be.telvazo.app.DeepLinkMainActivity")
            val previousState = pm.getComponentEnabledSetting(launchMainActivity)
            Log.d(TAG, "current setting = $previousState")

            // DEFAULT counts as enabled, so enable=true on a DEFAULT component writes nothing.
            val appUseIsEnabled =
                previousState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || previousState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED

            if (enable && !appUseIsEnabled) {
                Log.d(TAG, "re-enable deeplink support")
                // Writes DEFAULT rather than ENABLED, handing the state back to the manifest;
                // DONT_KILL_APP keeps the running process alive.
                pm.setComponentEnabledSetting(
                    launchMainActivity,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP
                )
            } else if (!enable && previousState != COMPONENT_DISABLED) {
                // Any state other than DISABLED is overwritten here, including DEFAULT and
                // ENABLED.
                Log.d(TAG, "disable deeplink support")
                pm.setComponentEnabledSetting(
                    launchMainActivity,
                    COMPONENT_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            } else {
                // E.g. enable=false when the state is already DISABLED, or enable=true when it is
                // DEFAULT or ENABLED.
                Log.d(TAG, "component already in correct state")
            }
        } catch (e: Exception) {
            Log.d(TAG, "Enable/Disable DeepLinking failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "DeepLinkingModule"
        private const val COMPONENT_ENABLED = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        private const val COMPONENT_ENABLED_OLD = PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        private const val COMPONENT_DISABLED = PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    }
}
