/*
 * Starts VirtualCore with this Application when the process starts, before any activity runs.
 */
package com.lorrenia.mgps

import android.app.Application
import com.lody.virtual.client.core.VirtualCore

class MgpsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        VirtualCore.get().startup(this)
    }
}
