/*
 * Holds the options for choosing the PDF as a JSON object, with untyped callbacks in place of
 * typed function fields.
 */
package uts.sdk.modules.licenseFilePicker

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ChooseLicensePdfOptionsJSONObject : UTSJSONObject() {
    open var maxSize: Number? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}
