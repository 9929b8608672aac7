/*
 * Contract to send a message and check the connection.
 */
package com.dorvitra.busapp.callback

interface WebSocketManagerInterface  {

    fun sendMessage(message: String)
    fun checkConnection()
}
