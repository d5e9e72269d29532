/*
 * Shows a loading screen with an animation and status text, then runs a launch sequence on a
 * single background thread. The sequence reads launch metadata from the intent's "meta" JSON. It
 * keeps one "_arc.apk" archive, named after this app's package and version, in the c_2.P()
 * directory, deleting stale ones and copying and passing it to VirtualCore when needed. It then
 * prepares the ROM path and starts a normal or net-battle game through GameStarter, finishing
 * about two seconds later. Any exception in the sequence prints its stack trace and finishes the
 * activity.
 */
package com.lorrenia.mgps.activity

import android.content.pm.PackageManager
import android.content.pm.PackageParser
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.android.app.common.utils.JsonMapper
import com.lorrenia.mgps.Util.GameStarter
import com.lorrenia.mgps.Util.StartGameMeta
import com.lorrenia.mgps.Util.VirtualAppConfig
import com.lorrenia.mgps.va.utils.RomPathUtils
import com.lody.virtual.client.core.VirtualCore
import com.lody.virtual.client.ipc.f_2
import com.lody.virtual.helper.compat.d_2
import com.lody.virtual.helper.compat.n_2
import com.lody.virtual.helper.utils.l_2
import com.lody.virtual.os.c_2
import com.lody.virtual.remote.VAppInstallerParams
import com.lody.virtual.server.extension.e_2
import com.wufan.test20181404921661.R
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EmuLoadingActivity : AppCompatActivity() {

    /**
     * Parsed once on first access, which happens on the executor thread in startEmulation; the
     * romPath assignment there changes this same instance before it reaches GameStarter.
     */
    val gameMeta: StartGameMeta by lazy {
        JsonMapper.getInstance().fromJson(intent.getStringExtra("meta"), StartGameMeta::class.java)
    }

    /**
     * Defaults to 0, which selects startGame; only the value 1 selects startNetBattleGame.
     */
    val netBattle: Int by lazy {
        intent.getIntExtra("netBattle", 0)
    }

    // 单线程执行启动流程
    val executor: ExecutorService = Executors.newFixedThreadPool(1)
    /**
     * Created during construction, so it is bound to the looper of the thread that creates the
     * activity, normally the main thread; startEmulation relies on this when it posts from the
     * background thread.
     */
    private var handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emu_loading)

        val ivLoading = findViewById<ImageView>(R.id.iv_loading)
        val tvStatus = findViewById<TextView>(R.id.tv_launch_status)
        
        // The drawable cast below throws on the UI thread if the layout gives a drawable that is
        // not an AnimationDrawable, before the launch task is submitted.
        tvStatus.text = getString(R.string.loading_preparing_files)

        (ivLoading.drawable as AnimationDrawable).start()

        // 在后台线程执行启动流程
        executor.submit(Runnable {
            // Catches exceptions from every launch step, including the IOException rethrown by
            // prepareArchive, and finishes the activity from the background thread.
            runCatching { startEmulation() }.onFailure { it.printStackTrace(); finish() }
        })
    }

    // 释放线程池
    override fun onDestroy() {
        super.onDestroy()
        // Only the executor is stopped; a finish already posted to handler still runs.
        if (!executor.isShutdown) {
            executor.shutdownNow()
        }
    }

    fun startEmulation() {
        val path = gameMeta.romPath

        // A null or empty romPath ends the launch before any archive work.
        if (path.isNullOrEmpty()) {
            finish()
            return
        }

        // 1. 准备并安装 arc 基础包
        prepareArchive()

        // 2. 处理 rom 路径
        RomPathUtils.prepareRomPath(path)
        
        // 3. 启动虚拟游戏
        val gameKey = VirtualAppConfig.emuPackage

        VirtualCore.get().k0(gameKey, 0)
        f_2.i().X(gameKey, false, 0)
        
        // When Y() is false, the converted path replaces romPath on gameMeta, while prepareRomPath
        // above still received the original path.
        if (!VirtualCore.get().Y()) {
            gameMeta.romPath = RomPathUtils.convertRomPath(path)
        }
        
        if (netBattle == 1) {
            GameStarter.getInstance(this).startNetBattleGame(this, gameMeta)
        } else {
            GameStarter.getInstance(this).startGame(this, gameMeta)
        }
        
        // The activity closes about 2000 ms after the game start call returns; runOnUiThread keeps
        // finish on the UI thread.
        handler.postDelayed({ runOnUiThread { finish() } }, 2000)
    }

    private fun prepareArchive() {
        val context = VirtualCore.get().context
        var arcPackageName = context.packageName
        val gameKey = VirtualAppConfig.emuPackage
        
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            if (pi != null) {
                // Example: package p with versionCode 5 and versionName 1.2 gives p_5_1.2_arc.apk;
                // if the lookup fails the name is just p_arc.apk.
                arcPackageName += String.format("_%d_%s", pi.versionCode, pi.versionName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        
        arcPackageName += "_arc.apk"
        val arcAssetFile = File(c_2.P(), arcPackageName)
        val arcFiles = c_2.P().listFiles()
        
        // 清理版本不符的 arc 包以及本应用旧版本留下的 arc 包
        if (arcFiles != null && arcFiles.isNotEmpty()) {
            for (arcFile in arcFiles) {
                if (arcFile.name.endsWith("_arc.apk")) {
                    // The current archive is kept unless parsing it throws, or Q(gameKey) is true
                    // and the versionCode from u(gameKey, 0).h(0) differs from the parsed
                    // mVersionCode.
                    if (arcFile.name == arcAssetFile.name) {
                        try {
                            val apkParser = n_2.b(arcFile)
                            if (d_2.k()) {
                                apkParser.setCallback(
                                    PackageParser.CallbackImpl(
                                        VirtualCore.A()
                                    )
                                )
                            }
                            val pkg = n_2.h(apkParser, arcFile, 0)
                            
                            if (VirtualCore.get().Q(gameKey) && VirtualCore.get().u(gameKey, 0).h(0).versionCode != pkg.mVersionCode) {
                                arcFile.delete()
                            }
                        } catch (exc: Throwable) {
                            exc.printStackTrace()
                            arcFile.delete()
                        }
                    } else {
                        // Any other archive is deleted only when the text before its first
                        // underscore equals this app's package name, which matches names left by
                        // earlier versions of this app.
                        val arcFilePackage = arcFile.name.substring(0, arcFile.name.indexOf("_"))
                        if (arcFilePackage == context.packageName) {
                            arcFile.delete()
                        }
                    }
                }
            }
        }
        
        try {
            var isCopyArc = false
            // A missing or empty file is recreated from the asset "arc.boot", and isCopyArc then
            // forces the step below even when Q(gameKey) is true.
            if (!arcAssetFile.exists() || arcAssetFile.length() == 0L) {
                // 从 assets 复制 arc.boot 到目标文件
                l_2.p(arcAssetFile)
                l_2.i(VirtualCore.get().context, "arc.boot", arcAssetFile)
                isCopyArc = true
            }
            
            // Skipped when Q(gameKey) is true and no new copy was made, so an existing archive is
            // reused as is.
            if (!VirtualCore.get().Q(gameKey) || isCopyArc) {
                val params = VAppInstallerParams(2, 1)
                if (arcAssetFile.exists()) {
                    VirtualCore.get().O(Uri.fromFile(arcAssetFile), params)
                }
                if (VirtualCore.get().e0(gameKey)) {
                    val fileUpdate = c_2.b0(gameKey)
                    val bundle = Bundle()
                    bundle.putString("action", "updateArcBase")
                    bundle.putString("packageName", gameKey)
                    bundle.putLong("lastModified", fileUpdate.lastModified())
                    e_2.s(bundle)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Rethrown so the caller's runCatching finishes the activity instead of starting a
            // game.
            throw e
        }
    }
}
