/*
 * Gives each test a StandInServer on a port the OS picks and afterwards clears play.host and the
 * reported version, so no test inherits another's server settings.
 */
package com.xw.callshow.draroza

import com.xw.callshow.draroza.standin.StandInServer
import org.junit.rules.ExternalResource

/** Runs the stand-in server for a test and points the app at it through `play.host`. */
class ServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start(0)
        System.setProperty("play.host", server.baseUrl())
    }

    override fun after() {
        System.clearProperty("play.host")
        StandInServer.setVersion(null)
        server.stop()
    }
}
