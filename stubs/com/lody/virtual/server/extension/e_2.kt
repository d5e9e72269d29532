// Stand-in for the embedded virtual-app engine's extension (com.lody.virtual): a broadcast.
package com.lody.virtual.server.extension

import android.content.Intent
import android.os.Bundle
import com.lody.virtual.client.core.VirtualCore

object e_2 {

    fun s(bundle: Bundle) {
        VirtualCore.get().context.sendBroadcast(Intent(e_2::class.java.name).putExtras(bundle))
    }
}
