// Stand-in for the embedded virtual-app engine's install types (com.lody.virtual).
package com.lody.virtual.remote

import android.content.pm.PackageInfo
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.os.c_2

class VAppInstallerParams(installFlags: Int, mode: Int)

class InstalledAppInfo(val packageName: String) {

    fun h(userId: Int): PackageInfo =
        VirtualCore.A().getPackageArchiveInfo(c_2.b0(packageName).path, 0)!!
}
