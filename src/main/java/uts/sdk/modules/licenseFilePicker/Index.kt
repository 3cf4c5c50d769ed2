/*
 * Lets the user pick a PDF with the system document picker and copies it into the app cache, then
 * reports the result through the callbacks in the options. chooseLicensePdf registers a result
 * listener and launches the picker. When a result for REQUEST_CODE arrives, the listener removes
 * itself and passes the chosen Uri to copyToCache on the "io" dispatcher. copyToCache reads the
 * name and size from the content resolver, checks maxSize, streams the bytes into a timestamped
 * file and checks the copied length again. Failures use code 1 for a cancelled pick, 2 for too
 * large, 3 for no activity or an unreadable file, and 4 for no picker.
 */
package uts.sdk.modules.licenseFilePicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Only results carrying this code are handled; results from other activity launches are ignored.
 */
val REQUEST_CODE = 20261

val chooseLicensePdf = fun(options: ChooseLicensePdfOptions) {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        callFail(options, 3, "无法打开文件选择器")
        return
    }

    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.setType("application/pdf")

    // 回调需要引用自身以便注销，先声明再赋值
    var activityResultListener: ((Int, Int, Intent?) -> Unit)? = null
    activityResultListener = {requestCode : Int, resultCode : Int, data : Intent?  ->
        if (requestCode == REQUEST_CODE) {
            // Removing the listener before handling the result means a later result with the same
            // code cannot fire the callbacks a second time.
            UTSAndroid.offAppActivityResult(activityResultListener!!);
            val selectedUri: Uri? = data?.getData()
            if (resultCode != Activity.RESULT_OK || selectedUri == null) {
                callFail(options, 1, "已取消选择")
            } else {
                // Success and fail callbacks from copyToCache therefore run on the io dispatcher,
                // not on the thread that delivered the result.
                UTSAndroid.getDispatcher("io").async({ _ ->
                    copyToCache(activity, selectedUri, options)
                }, null)
            }
        }
    }
    // Registering before the launch means a listener already exists when the result arrives.
    UTSAndroid.onAppActivityResult(activityResultListener!!)
    
    try {
        activity.startActivityForResult(intent, REQUEST_CODE)
    }catch (e: Throwable){
        // If the launch throws, the listener is removed so it does not stay registered.
        UTSAndroid.offAppActivityResult(activityResultListener!!);
        callFail(options, 4, "未找到可用的文件管理器")
    }
}

fun callFail(options: ChooseLicensePdfOptions, errCode: Number, errMsg: String) {
    val fail = ChooseLicensePdfFail(errCode, errMsg)
    options.fail?.invoke(fail)
}

fun copyToCache(activity: Activity, uri: Uri, options: ChooseLicensePdfOptions) {
    val resolver = activity.getContentResolver()
    // Stays -1 when the provider gives no size; -1 > maxSize is false for any maxSize of 0 or
    // more, so the later length check decides.
    var fileSize: Number = -1
    val cursor = resolver.query(uri, null, null, null, null)
    var fileName = "license.pdf"
    if (cursor != null) {
        if (cursor.moveToFirst()) {
            val nameColumnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeColumnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (nameColumnIndex >= 0 && !cursor.isNull(nameColumnIndex)) {
                fileName = cursor.getString(nameColumnIndex)
            }
            if (sizeColumnIndex >= 0 && !cursor.isNull(sizeColumnIndex)) {
                fileSize = cursor.getLong(sizeColumnIndex)
            }
        }
        cursor.close()
    }

    val maxSize = options.maxSize
    // With a reported SIZE of 5000000 and a maxSize of 2000000, the call fails with code 2 before
    // any bytes are read.
    if (maxSize != null && fileSize > maxSize) {
        callFail(options, 2, "文件大小超过限制")
        return
    }

    val cacheDir = File(activity.getCacheDir(), "license_pdf")
    if (!cacheDir.exists()) {
        cacheDir.mkdirs()
    }

    val targetFile = File(cacheDir, "license_${Date.now().toString(10)}.pdf")

    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null
    try {
        inputStream = resolver.openInputStream(uri)
        if (inputStream == null) {
            callFail(options, 3, "无法读取所选文件")
            return
        }
        outputStream = FileOutputStream(targetFile)
        val buffer = ByteArray(8192)
        var bytesRead = inputStream.read(buffer)
        while (bytesRead != -1) {
            outputStream.write(buffer, 0, bytesRead)
            bytesRead = inputStream.read(buffer)
        }
        outputStream.flush()
        outputStream.close()
        inputStream.close()
    } catch (e: Throwable) {
        // Closes both streams and removes any partly written file so a failed copy leaves nothing in the cache.
        runCatching { outputStream?.close() }
        runCatching { inputStream?.close() }
        targetFile.delete()
        callFail(options, 3, "文件读取失败")
        return
    }

    // The length on disk is checked again because the provider's SIZE may be missing.
    val size: Number = targetFile.length()
    if (maxSize != null && size > maxSize) {
        targetFile.delete()
        callFail(options, 2, "文件大小超过限制")
        return
    }

    val result = ChooseLicensePdfSuccess(path = targetFile.absolutePath, name = fileName, size = size)
    options.success?.invoke(result)
}

/**
 * UTSJSONObject 版本
 */
fun chooseLicensePdfByJs(options: ChooseLicensePdfOptionsJSONObject) {
    // The typed callbacks forward each result or error object to the matching UTSCallback, if one
    // is set.
    chooseLicensePdf(
        ChooseLicensePdfOptions(
            maxSize = options.maxSize,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) }
        )
    )
}
