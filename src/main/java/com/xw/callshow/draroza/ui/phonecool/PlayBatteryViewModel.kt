/*
 * Listens to system battery and power broadcasts for as long as the ViewModel lives, and
 * republishes them as LiveData events. The receiver is registered on the Application in init and
 * unregistered in onCleared. Each battery-changed broadcast builds a detailed change event and a
 * connection snapshot. Power-connected and power-disconnected broadcasts post only a snapshot, and
 * power-connected also signals chargeEventLiveData. The percent field carries the last level
 * computed from a battery-changed broadcast into later power-connected snapshots.
 */
package com.xw.callshow.draroza.ui.phonecool

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import java.text.DecimalFormat

class PlayBatteryViewModel(val mApp: Application):AndroidViewModel(mApp) {
    /**
     * Receives one detail event for each ACTION_BATTERY_CHANGED broadcast.
     */
    val batteryChangeEventMutableLiveData :MutableLiveData<PlayBatteryChangeEvent>
        = MutableLiveData<PlayBatteryChangeEvent>()
    /**
     * Receives a snapshot on battery-changed, power-connected and power-disconnected broadcasts.
     */
    val  batteryConnectEventMutableLiveData:MutableLiveData<PlayBatteryConnectEvent>
        = MutableLiveData<PlayBatteryConnectEvent>()
    /**
     * Posted true on each power-connected broadcast; nothing in this class posts false.
     */
    val chargeEventLiveData : MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val batteryBroadcastReceiver =  BatteryBroadcastReceiver()
    /**
     * Holds the last level percentage from ACTION_BATTERY_CHANGED and stays 0 until the first such
     * broadcast arrives.
     */
    var percent:Int = 0

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering at construction delivers the
     * current state right away and the LiveData fields get a first value without waiting for a
     * change.
     */
    init {
        registerReceiver(mApp)
    }

     private fun registerReceiver(application: Application) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)//电池基本信息改变
        filter.addAction(Intent.ACTION_BATTERY_LOW)//电池电量低告警
        filter.addAction(Intent.ACTION_BATTERY_OKAY)//电池电量从低恢复正常


        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_POWER_USAGE_SUMMARY)
        // Registering on the Application keeps the receiver active across activity configuration
        // changes until onCleared removes it.
        application.registerReceiver(batteryBroadcastReceiver,filter)
    }

    /**
     * Pairs with the registration in init, so no events are posted after the ViewModel is cleared.
     */
    public override fun onCleared() {
        super.onCleared()
        try {
            mApp.unregisterReceiver(batteryBroadcastReceiver)
        }catch (e:Exception){}

    }
    inner class BatteryBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {

                // New event objects are made for each broadcast, so a value already posted is not
                // changed by a later broadcast.
                var batteryChangeEvent: PlayBatteryChangeEvent? = PlayBatteryChangeEvent()
                var batteryConnectEvent : PlayBatteryConnectEvent ?= PlayBatteryConnectEvent()
                var status:Int = 0
                // Starts empty and gets only the whole-degree text appended, so the temperature
                // string holds nothing else.
                var pretemp:String = ""

                when (action) {
                    Intent.ACTION_BATTERY_CHANGED -> {
                        val decimalFormat = DecimalFormat("#0.0")
                        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
                       // EXTRA_VOLTAGE is in millivolts, so 4120 becomes 4.12 and formats to
                       // "4.1V"; a missing extra gives "0.0V".
                       val f = decimalFormat.format(voltage.toDouble() / 1000) + "V"
                        batteryChangeEvent!!.setBatteryVoltage(f)

                        //电池技术
                        val technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
                        Log.d("BatteryState", "technology=$technology")
                        batteryChangeEvent!!.setTechnology(technology)


                        //温度
                        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                        Log.d("BatteryState", "temperature=$temperature")
                        // EXTRA_TEMPERATURE is in tenths of a degree Celsius and integer division
                        // drops the fraction, so 315 gives "31" and -25 gives "-2".
                        pretemp +=(temperature / 10).toString()

                        batteryChangeEvent!!.setBatteryTem(pretemp)
                        // The literal key is the same string as BatteryManager.EXTRA_STATUS.
                        // Status is kept outside the when so that the connection snapshot below
                        // can use it.
                        status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)
                        //代表电池所处的状态
                        batteryChangeEvent.setStatus(status)
                        Log.d("BatteryState", "status=$status")

                        //当前电量
                        val currectLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                        Log.d("BatteryState", "level=$currectLevel")

                        //获取电池的最大电量
                        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
                        Log.d("BatteryState", "scale=$scale")

                        //计算电量百分比
                        val levelPercent = (currectLevel / scale.toFloat() * 100).toInt()
                        // Stored before posting so that later power-connected broadcasts can reuse
                        // it.
                        percent = levelPercent
                        Log.d("BatteryState", "levelPercent=$levelPercent%")
                        batteryChangeEvent.setPercent(levelPercent)
                        batteryChangeEvent.setBatteryPercent(levelPercent.toString() + "%")


                        //健康情况
                        val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                        batteryChangeEvent.setBatteryHealth(health)
                        // This only logs; the event already holds the raw constant, and values
                        // without a branch, such as BATTERY_HEALTH_UNKNOWN, are not logged.
                        when (health) {
                            BatteryManager.BATTERY_HEALTH_COLD -> Log.d(
                                "BatteryState",
                                "BATTERY_HEALTH_COLD"
                            )
                            BatteryManager.BATTERY_HEALTH_DEAD -> Log.d(
                                "BatteryState",
                                "BATTERY_HEALTH_DEAD"
                            )
                            BatteryManager.BATTERY_HEALTH_GOOD -> Log.d(
                                "BatteryState",
                                "BATTERY_HEALTH_GOOD"
                            )
                            BatteryManager.BATTERY_HEALTH_OVERHEAT -> Log.d(
                                "BatteryState",
                                "BATTERY_HEALTH_OVERHEAT"
                            )
                            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> Log.d(
                                "BatteryState",
                                "BATTERY_HEALTH_OVER_VOLTAGE"
                            )
                            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> Log.d(
                                "BatteryState",
                                "BATTERY_HEALTH_UNSPECIFIED_FAILURE"
                            )
                        }




                        // postValue hands the value to the main thread, and if several are posted
                        // before it runs, observers see only the latest.
                        batteryChangeEventMutableLiveData.postValue(batteryChangeEvent!!)



                        //充电状态由充电和放电两种
                        batteryConnectEvent?.run {
                            // Only BATTERY_STATUS_CHARGING counts as connected, so a full battery
                            // that is still on the charger reports false here.
                            isConnected = if(status == BatteryManager.BATTERY_STATUS_CHARGING){true}else false
                            // A missing EXTRA_PLUGGED defaults to AC; on battery power the extra
                            // is 0.
                            connectType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                            // Qualified because inside run the bare name resolves to the event's
                            // own percent rather than the ViewModel field.
                            percent = this@PlayBatteryViewModel.percent
                            batteryHealth = health
                            batteryTem = pretemp
                        }
                        batteryConnectEventMutableLiveData.postValue(batteryConnectEvent!!)

                    }
                    Intent.ACTION_BATTERY_LOW -> Log.d("BatteryState", "ACTION_BATTERY_LOW")
                    Intent.ACTION_BATTERY_OKAY -> Log.d("BatteryState", "ACTION_BATTERY_OKAY")
                    Intent.ACTION_POWER_CONNECTED -> {
                        Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                        // Same default as above: a missing extra reads as AC.
                        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                        //获取充电类型
                        when (plugged) {
                            BatteryManager.BATTERY_PLUGGED_AC -> Log.d(
                                "BatteryState",
                                "充电方式=BATTERY_PLUGGED_AC"
                            )
                            BatteryManager.BATTERY_PLUGGED_USB -> Log.d(
                                "BatteryState",
                                "充电方式=BATTERY_PLUGGED_USB"
                            )
                            BatteryManager.BATTERY_PLUGGED_WIRELESS -> Log.d(
                                "BatteryState",
                                "充电方式=BATTERY_PLUGGED_WIRELESS"
                            )
                        }
                        //获取电池健康状态
                        val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                        //获取电池温度
                        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                        // Same tenths-to-whole-degrees conversion as in the battery-changed
                        // branch.
                        pretemp += (temperature / 10).toString()

                        // Replaces the event made at the top instead of filling it in. isConnected
                        // is set true without checking status, because this broadcast means power
                        // was attached.
                        batteryConnectEvent = PlayBatteryConnectEvent()
                        batteryConnectEvent?.connectType = plugged
                        batteryConnectEvent?.isConnected =true
                        // This is the ViewModel field: the last value from ACTION_BATTERY_CHANGED,
                        // or 0 if none has arrived yet.
                        batteryConnectEvent?.percent = percent
                        batteryConnectEvent?.batteryHealth = health
                        batteryConnectEvent?.batteryTem = pretemp
                        batteryConnectEventMutableLiveData.postValue(batteryConnectEvent!!)
                        // Posted after the snapshot, so observers of the two LiveData objects are
                        // notified separately.
                        chargeEventLiveData.postValue(true)
                    }
                    Intent.ACTION_POWER_DISCONNECTED -> {
                        Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                        // Only isConnected is changed on the default event, so the posted snapshot
                        // carries percent 0, connectType 0, health 0 and a null temperature.
                        batteryConnectEvent?.isConnected = false
                        batteryConnectEventMutableLiveData.postValue(batteryConnectEvent!!)
                    }
                    Intent.ACTION_POWER_USAGE_SUMMARY -> Log.d(
                        "BatteryState",
                        "ACTION_POWER_USAGE_SUMMARY"
                    )
                    ConnectivityManager.CONNECTIVITY_ACTION -> Log.d("ConnectivityManager", "receiver")
                }
            }
        }
    }
}
