package uts.sdk.modules.licenseFilePicker

import io.dcloud.uts.UTSObject

/**
 * 选择文件参数
 */
open class ChooseLicensePdfOptions (
    var maxSize: Number? = null,
    
    var success: ((ChooseLicensePdfSuccess) -> Unit)? = null,
    
    var fail: ((ChooseLicensePdfFail) -> Unit)? = null
) : UTSObject()
