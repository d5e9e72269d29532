// Stand-in for the embedded virtual-app engine's file helpers (com.lody.virtual).
package com.lody.virtual.helper.utils

import android.content.Context
import java.io.File

object l_2 {

    fun p(file: File) {
        file.parentFile?.mkdirs()
    }

    fun i(context: Context, asset: String, file: File) {
        context.assets.open(asset).use { input -> file.outputStream().use { input.copyTo(it) } }
    }
}
