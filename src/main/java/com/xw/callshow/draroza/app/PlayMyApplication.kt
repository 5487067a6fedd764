/*
 * Starts the app process. It records the instance for static context access and starts Koin with
 * the data sources, repositories and view models. It then prepares UMConfigure and begins tracking
 * battery state. The full SDK start waits on the stored agreement flag; without it, initSdks must
 * be called once the user agrees. Readings from every ACTION_BATTERY_CHANGED broadcast go into
 * PlayBatteryInfo.
 */
package com.xw.callshow.draroza.app

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.draroza.feature.main.ads.AppConfig
import app.draroza.feature.main.repository.MainDataSource
import app.draroza.feature.main.repository.PlayMainRepository
import com.app.callshow.playalong.repository.FeedbackRemoteDataSource
import com.app.callshow.playalong.repository.FeedbackRepository
import com.umeng.commonsdk.UMConfigure
import com.xw.callshow.draroza.util.PlayChannelUtil
import com.xw.callshow.draroza.vm.PlayFeedbackViewModel
import com.xw.callshow.draroza.vm.PlayMainViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class PlayMyApplication : Application() {

    /**
     * Held in a field so the same receiver stays registered for the life of the process.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = feedBattery(intent)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so getContext works for anything the later steps call.
        instance = this
        // Starts Koin only when no Koin context exists yet, so a second start cannot fail.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(this@PlayMyApplication)
                modules(appModule)
            }
        }
        UMConfigure.preInit(this, UMENG_KEY, PlayChannelUtil.getChannel(this))
        if (AppConfig.agreementStatus) initSdks()
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last broadcast and the
        // reading is filled at once rather than staying 0.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { feedBattery(it) }
    }

    /** Starts the SDKs that may only run once the user has agreed. */
    fun initSdks() {
        UMConfigure.init(this, UMENG_KEY, PlayChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    private fun feedBattery(intent: Intent) {
        val battery = PlayBatteryInfo.getInstance()
        // EXTRA_TEMPERATURE is in tenths of a degree, so 315 becomes 31.5.
        battery.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // A zero or negative scale falls back to 100. Level 50 of scale 200 gives 25.0.
        battery.setPercent(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100.0 / if (scale > 0) scale else 100)
    }

    companion object {
        private const val UMENG_KEY = "standin"
        lateinit var instance: PlayMyApplication

        /**
         * Each repository gets its data source from the single above. The view models are made per
         * owner but share those repositories.
         */
        val appModule = module {
            single { MainDataSource() }
            single { PlayMainRepository(get()) }
            single { FeedbackRemoteDataSource() }
            single { FeedbackRepository(get()) }
            viewModel { PlayMainViewModel(get()) }
            viewModel { PlayFeedbackViewModel(get()) }
        }

        /**
         * Both accessors return the Application. Calling either before onCreate throws, because
         * instance is lateinit.
         */
        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getAppContext(): Context = instance
    }
}
