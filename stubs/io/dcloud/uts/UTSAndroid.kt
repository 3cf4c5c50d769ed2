/*
 * Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: only what the
 * licenseFilePicker module calls, written from its callers, plus the part that the host app's
 * container activity plays (which activity is current, handing activity results on).
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject

/** A script function handed to native code. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun Number.toString(radix: Int): String = java.lang.Long.toString(toLong(), radix)

/** Runs tasks on a background thread of its own. */
class UTSTaskDispatcher(name: String) {
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { task -> Thread(task, name).apply { isDaemon = true } }

    fun async(task: (Any?) -> Unit, param: Any?) {
        executor.execute { task(param) }
    }
}

object UTSAndroid {
    private var currentActivity: Activity? = null
    private val resultListeners = CopyOnWriteArrayList<(Int, Int, Intent?) -> Unit>()
    private val dispatchers = ConcurrentHashMap<String, UTSTaskDispatcher>()

    fun getUniActivity(): Activity? = currentActivity

    fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    fun offAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
        resultListeners.remove(listener)
    }

    fun getDispatcher(name: String): UTSTaskDispatcher = dispatchers.computeIfAbsent(name, ::UTSTaskDispatcher)

    /** The host's part: its container activity makes itself current. */
    fun setUniActivity(activity: Activity?) {
        currentActivity = activity
    }

    /** The host's part: its container activity hands each result on to every listener. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultListeners.forEach { it(requestCode, resultCode, data) }
    }
}
