package uts.sdk.modules.licenseFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 选择文件成功结果
 */
open class ChooseLicensePdfSuccess (
    @JsonNotNull
    var path: String,
    
    @JsonNotNull
    var name: String,
    
    @JsonNotNull
    var size: Number
) : UTSObject()
