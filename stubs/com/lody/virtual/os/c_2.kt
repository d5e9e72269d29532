// Stand-in for the embedded virtual-app engine's folders (com.lody.virtual).
package com.lody.virtual.os

import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.helper.utils.l_2
import java.io.File

object c_2 {

    fun root(): File = VirtualCore.get().context.getDir("virtual", 0)

    fun P() = File(root(), "arc")

    fun b0(pkg: String) = File(root(), "app/$pkg/base.apk")

    fun storage() = File(root(), "storage")

    /** A file per user that it runs for. */
    fun running(pkg: String) = File(root(), "run/$pkg")

    fun write(file: File, text: String) {
        l_2.p(file)
        file.writeText(text)
    }
}
