/*
 * Runs chooseLicensePdf and chooseLicensePdfByJs under Robolectric and checks the success result
 * and each fail code from 1 to 4. In each case, an Outcome whose callbacks count down a latch is
 * passed in, and the pick starts. answerPicker then takes the started ACTION_OPEN_DOCUMENT request
 * and sends a result through UTSAndroid. await blocks for up to ten seconds for a callback. setUp
 * must run first, because the module finds its activity through UTSAndroid.setUniActivity.
 */
package uts.sdk.modules.licenseFilePicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicensePdfPickerTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var activity: Activity
    private lateinit var pdf: File

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // The 3000 bytes follow a counting pattern, so a copy's length and its contents can be
        // compared byte for byte.
        pdf = folder.newFile("licence.pdf").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
    }

    /**
     * size is what the provider reports as SIZE. Null leaves that column out, and a value other
     * than file.length() lets a case claim a different size.
     */
    private fun pick(maxSize: Number?, file: File?, size: Long? = file?.length()): Outcome {
        val outcome = Outcome()
        chooseLicensePdf(outcome.options(maxSize))
        answerPicker(activity, file, size)
        return outcome.await()
    }

    /**
     * orEmpty makes a missing license_pdf folder read as an empty list.
     */
    private fun cached() = File(activity.cacheDir, "license_pdf").listFiles().orEmpty().toList()

    private fun assertFail(outcome: Outcome, errCode: Int, errMsg: String? = null) {
        // fail!! throws if no fail callback ran, for example when await timed out.
        assertEquals(errCode, outcome.fail!!.errCode)
        errMsg?.let { assertEquals(it, outcome.fail!!.errMsg) }
        assertNull(outcome.success)
    }

    @Test
    fun copiesThePickedPdfIntoTheCache() {
        val success = pick(5000, pdf).success!!
        assertEquals("licence.pdf", success.name)
        assertEquals(3000L, success.size)
        assertEquals(listOf(File(success.path)), cached())
        assertArrayEquals(pdf.readBytes(), File(success.path).readBytes())
    }

    @Test
    fun scriptCallersGetTheirResultsThroughTheirCallbacks() {
        val picked = Outcome()
        chooseLicensePdfByJs(picked.jsOptions(null))
        answerPicker(activity, pdf)
        assertEquals(3000L, picked.await().success!!.size)

        val cancelled = Outcome()
        chooseLicensePdfByJs(cancelled.jsOptions(null))
        answerPicker(activity, null)
        assertFail(cancelled, 1)
    }

    @Test
    fun aResultWithoutOkOrUriIsACancel() {
        // Each pair lacks one half of a pick: OK with no Uri, or a Uri with CANCELED. Both must be
        // treated as a cancel.
        for ((resultCode, data) in listOf(Activity.RESULT_OK to Intent(), Activity.RESULT_CANCELED to Intent().setData(Uri.parse("content://picked/1")))) {
            val outcome = Outcome()
            chooseLicensePdf(outcome.options(null))
            UTSAndroid.dispatchActivityResult(REQUEST_CODE, resultCode, data)
            assertFail(outcome, 1, "已取消选择")
        }
    }

    @Test
    fun aPdfOverMaxSizeIsRefusedAndNotKept() {
        // The first pick claims 5000 bytes against a limit of 4000. The second gives no SIZE
        // column, so its 3000 real bytes must be found some other way to exceed 2999.
        assertFail(pick(4000, pdf, size = 5000), 2, "文件大小超过限制")
        assertFail(pick(2999, pdf, size = null), 2)
        assertEquals(emptyList<File>(), cached())
    }

    @Test
    fun noActivityOrAnUnreadableFileFailsWithCode3() {
        assertFail(pick(null, File(folder.root, "gone.pdf")), 3, "文件读取失败")
        assertEquals(emptyList<File>(), cached())

        UTSAndroid.setUniActivity(null)
        val outcome = Outcome()
        chooseLicensePdf(outcome.options(null))
        assertFail(outcome, 3, "无法打开文件选择器")
    }

    @Test
    fun aFailedCopyClosesThePickedDocument() {
        // A plain file where the license_pdf folder belongs makes the copy fail after the provider
        // has opened the document.
        File(activity.cacheDir, "license_pdf").writeText("")
        assertFail(pick(null, pdf), 3, "文件读取失败")
        val provider = activity.contentResolver.acquireContentProviderClient("picked")!!.localContentProvider as PickedPdfProvider
        assertFalse(provider.opened!!.fileDescriptor.valid())
    }

    @Test
    fun noPickerFailsWithCode4AndStopsListening() {
        // With checkActivities(true), starting an intent that nothing resolves throws, which is
        // how a missing picker shows up.
        shadowOf(activity.application).checkActivities(true)
        val outcome = Outcome()
        chooseLicensePdf(outcome.options(null))
        assertFail(outcome, 4, "未找到可用的文件管理器")
        // A late result must reach no listener, so calls stays at 1.
        UTSAndroid.dispatchActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null)
        assertEquals(1, outcome.calls)
    }

    @Test
    fun onlyTheFirstResultForTheRequestCodeIsHandled() {
        val outcome = Outcome()
        chooseLicensePdf(outcome.options(null))
        // A result with a different request code must be ignored.
        UTSAndroid.dispatchActivityResult(REQUEST_CODE + 1, Activity.RESULT_CANCELED, null)
        assertEquals(0, outcome.calls)
        UTSAndroid.dispatchActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null)
        // A second result for the same code must not call back again.
        UTSAndroid.dispatchActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null)
        assertEquals(1, outcome.calls)
    }
}
