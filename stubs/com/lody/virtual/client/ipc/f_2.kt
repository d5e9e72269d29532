// Stand-in for the embedded virtual-app engine's package manager (com.lody.virtual).
package com.lody.virtual.client.ipc

import com.lody.virtual.os.c_2
import java.io.File

object f_2 {

    fun i() = this

    fun X(pkg: String, flag: Boolean, userId: Int) {
        c_2.write(File(c_2.root(), "flags/$pkg/$userId"), "$flag")
    }
}
