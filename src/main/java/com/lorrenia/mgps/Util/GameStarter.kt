/*
 * Launches the emulator package inside VirtualCore. The singleton GameStarter turns StartGameMeta
 * into JSON, and both public entry points share one private start method that differs only in the
 * netBattle flag it passes.
 */
package com.lorrenia.mgps.Util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorrenia.android.app.common.utils.JsonMapper
import com.lody.virtual.client.core.VirtualCore

class StartGameMeta {
    var romPath: String? = null
}

object VirtualAppConfig {
    const val emuPackage = "com.lorrenia.mgps.emulator"
}

class GameStarter private constructor() {

    fun startGame(activity: Activity, meta: StartGameMeta) = start(meta, 0)

    /**
     * Same as startGame but passes netBattle 1 instead of 0.
     */
    fun startNetBattleGame(activity: Activity, meta: StartGameMeta) = start(meta, 1)

    // Starts the emulator in the engine with the extras that EmuLoadingActivity takes.
    private fun start(meta: StartGameMeta, netBattle: Int) {
        // The intent names only the package, not a component. Gson drops null fields, so a null
        // romPath is sent as {} and a set one as {"romPath":"/x.nes"}.
        val intent = Intent(Intent.ACTION_MAIN).setPackage(VirtualAppConfig.emuPackage)
            .putExtra("meta", JsonMapper.getInstance().toJson(meta)).putExtra("netBattle", netBattle)
        // Starts the package for engine user 0.
        VirtualCore.get().startActivity(intent, 0)
    }

    companion object {
        private val instance = GameStarter()

        fun getInstance(context: Context) = instance
    }
}
