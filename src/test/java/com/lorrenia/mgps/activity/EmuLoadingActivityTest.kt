/*
 * Robolectric tests for EmuLoadingActivity. Each test starts the activity with a meta JSON and a
 * netBattle extra, then waits for its background executor and the main looper to finish. It then
 * checks the status text and animation, what VirtualCore installed under its data folder, and the
 * intent passed on to the emulator package. It also checks which archive files survive and when
 * the activity finishes.
 */
package com.lorrenia.mgps.activity

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.android.app.common.utils.JsonMapper
import com.lorrenia.mgps.Util.StartGameMeta
import com.lorrenia.mgps.Util.VirtualAppConfig
import com.lorrenia.mgps.va.utils.RomPathUtils
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.os.c_2
import com.lody.virtual.remote.VAppInstallerParams
import com.wufan.test20181404921661.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class EmuLoadingActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val engine = VirtualCore.get()
    private val emu = VirtualAppConfig.emuPackage
    /**
     * The archive name the activity is expected to leave in c_2.P(). keepsArchiveRules places an
     * older name and another package's name beside it.
     */
    private val arc = File(c_2.P(), "${app.packageName}_1_1.0_arc.apk")
    private val rom = File(app.filesDir, "game.nes").path

    private fun launch(romPath: String, netBattle: Int = 0): EmuLoadingActivity {
        // Rewritten on every launch so that the copy under engine storage can be compared with the
        // known text "rom".
        File(rom).writeText("rom")
        val intent = Intent(app, EmuLoadingActivity::class.java)
            .putExtra("meta", "{\"romPath\":\"$romPath\"}").putExtra("netBattle", netBattle)
        val activity = Robolectric.buildActivity(EmuLoadingActivity::class.java, intent).setup().get()
        // Shutting the executor down and waiting up to 10 s lets its queued work end before
        // idleMainLooper runs whatever that work posted to the main thread.
        activity.executor.shutdown()
        activity.executor.awaitTermination(10, SECONDS)
        idleMainLooper()
        return activity
    }

    /**
     * Bytes of the arc.boot asset. Both the archive and a rewritten base.apk must match them.
     */
    private fun asset() = app.assets.open("arc.boot").readBytes()

    @Test
    fun startsGameWithRomInEngineStorage() {
        val activity = launch(rom)
        assertEquals(app.getString(R.string.loading_preparing_files), activity.findViewById<TextView>(R.id.tv_launch_status).text)
        assertTrue((activity.findViewById<ImageView>(R.id.iv_loading).drawable as AnimationDrawable).isRunning)
        // Q checks that app/<emu>/base.apk exists under the engine folder, so this asserts that
        // the emulator was installed.
        assertTrue(arc.exists() && engine.Q(emu))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(emu, started.`package`)
        assertEquals(0, started.getIntExtra("netBattle", -1))
        val romPath = JsonMapper.getInstance().fromJson(started.getStringExtra("meta"), StartGameMeta::class.java).romPath
        // The rom must be copied under engine storage. File(storage, "/…/files/game.nes") yields
        // "<root>/storage/…/files/game.nes".
        assertEquals(RomPathUtils.convertRomPath(rom), romPath)
        assertEquals("rom", File(romPath).readText())
        // Finish timing: the activity is not finishing after 1900 ms of looper time, but is
        // finishing by 2100 ms.
        idleMainLooper(1900, MILLISECONDS)
        assertFalse(activity.isFinishing)
        idleMainLooper(200, MILLISECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startsNetBattleGame() {
        launch(rom, 1)
        assertEquals(1, shadowOf(app).nextStartedActivity.getIntExtra("netBattle", -1))
    }

    @Test
    fun closesWithoutRomPath() {
        // An empty romPath makes the activity close at once, with no install and no start.
        assertTrue(launch("").isFinishing)
        assertFalse(engine.Q(emu))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun keepsArchiveRules() {
        val old = File(c_2.P(), "${app.packageName}_0_0.9_arc.apk")
        val other = File(c_2.P(), "com.other_3_3.0_arc.apk")
        // c_2.write creates the arc folder and fills each file with junk, so the current name must
        // be overwritten with the asset bytes.
        listOf(old, other, arc).forEach { c_2.write(it, "x") }
        launch(rom)
        // Only the older archive of this app's package is deleted; the other package's archive
        // stays.
        assertFalse(old.exists())
        assertTrue(other.exists() && engine.Q(emu))
        assertArrayEquals(asset(), arc.readBytes())
        // The first install sends no broadcast.
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
        // Replaces base.apk with target/arc2.apk. The next launch must write the asset bytes back
        // and send one updateArcBase broadcast carrying the package and the file's new
        // modification time.
        engine.O(Uri.fromFile(File("target/arc2.apk")), VAppInstallerParams(2, 1))
        launch(rom)
        assertArrayEquals(asset(), c_2.b0(emu).readBytes())
        val extras = shadowOf(app).broadcastIntents.single().extras!!
        assertEquals("updateArcBase", extras.getString("action"))
        assertEquals(emu, extras.getString("packageName"))
        assertEquals(c_2.b0(emu).lastModified(), extras.getLong("lastModified"))
    }
}
