/*
 * Runs native module calls from a script without a JavaScript runtime. run handles one line at a
 * time: parseArgs and toValue turn the text into React Native values, reflection finds the
 * matching @ReactMethod, and a printing promise records what the call settles with. The shared
 * variable last links the lines, so the script runs strictly in file order. After each call the
 * test waits for the promise, then lets the main looper run before it reads the next line.
 */
package examples

import android.os.Looper
import be.telvazo.app.MainPackage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableNativeMap
import com.google.gson.JsonParser
import com.valsafen.audio.BackgroundAudioConfigAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.StringReader
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Plays React Native's part: the app's modules from MainPackage, each line of the file named by -Dcalls
 * (`Module.method arg ...`, arguments as JSON values) invoked on the @ReactMethod of that name. The argument
 * `$last` stands for the value the last promise resolved, as JavaScript would keep it (e.g. a player token).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        // Modules are keyed by getName(), the name a script line puts before the dot. If two
        // modules share a name, associateBy keeps the last one.
        val modules = MainPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
            .associateBy { it.getName() }
        var last: Any? = null
        // Blank lines and lines that start with # are skipped. A line with no space has no
        // arguments, because substringAfter then returns its empty default.
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            val call = line.substringBefore(' ')
            val args = parseArgs(line.substringAfter(' ', "")).map { if (it == "\$last") last else it }
            println("> $call ${args.joinToString(" ")}")
            // This call is a static adapter method, not a module method, so it is handled before
            // the module lookup. With no argument it receives null.
            if (call == "BackgroundAudioConfigAdapter.fromProps") {
                return@forEach println("config: ${BackgroundAudioConfigAdapter.fromProps(args.getOrNull(0) as ReadableMap?)}")
            }
            val module = modules[call.substringBefore('.')] ?: error("no module ${call.substringBefore('.')}")
            // single throws if no @ReactMethod has that name, or if several overloads do.
            val method = module.javaClass.methods.single {
                it.name == call.substringAfter('.') && it.isAnnotationPresent(ReactMethod::class.java)
            }
            val settled = CountDownLatch(1)
            val promise = object : Promise {
                fun print(text: String) = println(text).also { settled.countDown() }
                // Only resolve updates last. A rejection leaves the earlier value in place for
                // later $last arguments.
                override fun resolve(value: Any?) = print("resolved: $value").also { last = value }
                override fun reject(code: String, message: String?) = print("rejected: $code $message")
                override fun reject(code: String, throwable: Throwable?) = print("rejected: $code $throwable")
                override fun reject(throwable: Throwable) = print("rejected: $throwable")
            }
            // Arguments are indexed by parameter position, and the promise fills its own slot, so
            // args[i] always belongs to parameter i. JSON numbers arrive as Double and are
            // converted for primitive int and double parameters. An int parameter with no argument
            // throws; other missing arguments become null.
            val values = method.parameterTypes.mapIndexed { i, type ->
                when {
                    type == Promise::class.java -> promise
                    type == Int::class.javaPrimitiveType -> (args[i] as Number).toInt()
                    type == Double::class.javaPrimitiveType -> (args[i] as Number).toDouble()
                    else -> args.getOrNull(i)
                }
            }
            method.invoke(module, *values.toTypedArray())
            // The result of await is ignored, so after 10 seconds the run goes on whether or not
            // the promise settled.
            if (promise in values) settled.await(10, TimeUnit.SECONDS)
            // Idling the main looper for 2 s runs work the module posted there, including delayed
            // messages that fall due within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
    }

    private fun parseArgs(text: String): List<Any?> {
        // Lenient mode lets several top-level JSON values follow one another in one string, and
        // accepts unquoted words as strings.
        val reader = JsonReader(StringReader(text)).apply { isLenient = true }
        val args = mutableListOf<Any?>()
        // Blank argument text yields an empty list without touching the reader. Otherwise values
        // are read until the reader reports the end of the document.
        while (text.isNotBlank() && reader.peek() != JsonToken.END_DOCUMENT) args.add(toValue(JsonParser.parseReader(reader)))
        return args
    }

    /**
     * Objects become ReadableNativeMap, built recursively, and arrays become lists. Every number
     * becomes a Double, so 2 turns into 2.0, and any other primitive becomes a string.
     */
    private fun toValue(json: com.google.gson.JsonElement): Any? = when {
        json.isJsonNull -> null
        json.isJsonObject -> ReadableNativeMap(json.asJsonObject.entrySet().associate { it.key to toValue(it.value) }.toMutableMap())
        json.isJsonArray -> json.asJsonArray.map { toValue(it) }
        json.asJsonPrimitive.isBoolean -> json.asBoolean
        json.asJsonPrimitive.isNumber -> json.asDouble
        else -> json.asString
    }
}
