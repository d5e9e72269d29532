// Stand-in for the embedded virtual-app engine (com.lody.virtual), not the engine: installed
// and running packages are files under the app's data folder (c_2); its apps see c_2.storage().
package com.lody.virtual.client.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.lody.virtual.helper.compat.n_2
import com.lody.virtual.os.c_2
import com.lody.virtual.remote.InstalledAppInfo
import com.lody.virtual.remote.VAppInstallerParams
import java.io.File

class VirtualCore private constructor() {

    lateinit var context: Context
        private set

    fun startup(context: Context) {
        this.context = context
    }

    fun Q(pkg: String) = c_2.b0(pkg).exists()

    fun u(pkg: String, flags: Int) = InstalledAppInfo(pkg)

    fun O(uri: Uri, params: VAppInstallerParams) {
        val apk = File(uri.path!!)
        apk.copyTo(c_2.b0(n_2.h(n_2.b(apk), apk, 0).packageName), true)
    }

    fun e0(pkg: String) = !c_2.running(pkg).list().isNullOrEmpty()

    fun k0(pkg: String, userId: Int) {
        File(c_2.running(pkg), "$userId").delete()
    }

    fun Y() = false

    /** Runs the package and hands its intent to the host. */
    fun startActivity(intent: Intent, userId: Int) {
        c_2.write(File(c_2.running(intent.`package`!!), "$userId"), "")
        context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private val instance = VirtualCore()

        fun get() = instance

        fun A(): PackageManager = instance.context.packageManager
    }
}
