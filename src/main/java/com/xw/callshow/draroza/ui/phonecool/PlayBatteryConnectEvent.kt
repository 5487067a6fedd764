package com.xw.callshow.draroza.ui.phonecool

/**
 * Charging snapshot. conncectType holds a BatteryManager plugged constant, and batteryTem holds
 * whole degrees Celsius as text.
 */
class PlayBatteryConnectEvent {
    var percent: Int = 0
    var isConnected:Boolean = false
    var conncectType: Int = 0
    //电池状况
    var batteryHealth:Int = 0
    //电池温度
    var batteryTem : String?=null

    constructor(isConnected: Boolean, conncectType: Int) {
        this.isConnected = isConnected
        this.conncectType = conncectType
    }

    constructor()

    constructor(isConnected: Boolean) {
        this.isConnected = isConnected
    }


}
