package com.xw.callshow.draroza.ui.phonecool

/**
 * Charging snapshot. connectType holds a BatteryManager plugged constant, and batteryTem holds
 * whole degrees Celsius as text.
 */
class PlayBatteryConnectEvent {
    var percent: Int = 0
    var isConnected:Boolean = false
    var connectType: Int = 0
    //电池状况
    var batteryHealth:Int = 0
    //电池温度
    var batteryTem : String?=null

    constructor(isConnected: Boolean, connectType: Int) {
        this.isConnected = isConnected
        this.connectType = connectType
    }

    constructor()

    constructor(isConnected: Boolean) {
        this.isConnected = isConnected
    }


}
