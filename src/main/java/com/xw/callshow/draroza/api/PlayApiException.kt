/*
 * Unchecked exception pairing a server status code with its message.
 */
package com.xw.callshow.draroza.api

class PlayApiException(var code: Int, override var message: String) : RuntimeException()
