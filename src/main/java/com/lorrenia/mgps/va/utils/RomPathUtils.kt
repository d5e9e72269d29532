package com.lorrenia.mgps.va.utils

import com.lody.virtual.os.c_2
import java.io.File

object RomPathUtils {

    // 把 rom 复制到引擎的存储中 convertRomPath 给出的路径
    fun prepareRomPath(path: String) {
        File(path).copyTo(File(convertRomPath(path)), true)
    }

    // 引擎内的应用看到的路径: 引擎存储下的同一路径
    fun convertRomPath(path: String): String = File(c_2.storage(), path).path
}
