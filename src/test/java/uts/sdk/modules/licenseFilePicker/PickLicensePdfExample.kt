/*
 * The start: plays the host app and the system picker around the module, under Robolectric.
 * mvn -q test -Dtest=PickLicensePdfExample [-Dpdf=FILE] [-DmaxSize=BYTES] [-Djs=true]
 * With no pdf named, the picker answers as a user who cancels.
 */
package uts.sdk.modules.licenseFilePicker

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The picked document's provider: gives its DISPLAY_NAME, the SIZE it is told (none if null) and its bytes. */
class PickedPdfProvider : ContentProvider() {
    var file = File("")
    var size: Long? = null
    var opened: ParcelFileDescriptor? = null

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        if (size != null) MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, size)) }
        else MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(file.name)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).also { opened = it }
    override fun getType(uri: Uri) = "application/pdf"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Plays the system picker: answers its request with [file] as a content Uri, or cancels when it is null. */
fun answerPicker(activity: Activity, file: File?, size: Long? = file?.length()) {
    val started = shadowOf(activity).nextStartedActivityForResult
    check(started.intent.action == Intent.ACTION_OPEN_DOCUMENT)
    if (file == null) return UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_CANCELED, null)
    Robolectric.setupContentProvider(PickedPdfProvider::class.java, "picked").also { it.file = file; it.size = size }
    UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picked/1")))
}

/** Records what the success and fail callbacks receive. */
class Outcome {
    val done = CountDownLatch(1)
    var calls = 0
    var success: ChooseLicensePdfSuccess? = null
    var fail: ChooseLicensePdfFail? = null

    private fun record(result: Any?) {
        if (result is ChooseLicensePdfSuccess) success = result else fail = result as ChooseLicensePdfFail
        calls++
        done.countDown()
    }

    fun options(maxSize: Number?) = ChooseLicensePdfOptions(maxSize, ::record, ::record)

    fun jsOptions(maxSize: Number?) = ChooseLicensePdfOptionsJSONObject().also {
        it.maxSize = maxSize
        it.success = object : UTSCallback() { override fun invoke(vararg args: Any?) = record(args[0]) }
        it.fail = object : UTSCallback() { override fun invoke(vararg args: Any?) = record(args[0]) }
    }

    fun await() = apply { done.await(10, TimeUnit.SECONDS) }
}

@RunWith(RobolectricTestRunner::class)
class PickLicensePdfExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        val outcome = Outcome()
        val maxSize = System.getProperty("maxSize")?.toLong()
        if (System.getProperty("js").toBoolean()) chooseLicensePdfByJs(outcome.jsOptions(maxSize))
        else chooseLicensePdf(outcome.options(maxSize))
        answerPicker(activity, System.getProperty("pdf")?.let(::File))
        outcome.await()
        outcome.success?.run { println("success: path=$path name=$name size=$size") }
        outcome.fail?.run { println("fail: errCode=$errCode errMsg=$errMsg") }
    }
}
