package uts.sdk.modules.licenseFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 选择文件失败结果
 */
open class ChooseLicensePdfFail (
    @JsonNotNull
    var errCode: Number,
    
    @JsonNotNull
    var errMsg: String
) : UTSObject()
