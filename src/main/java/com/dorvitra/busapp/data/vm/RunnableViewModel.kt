/*
 * Base for view models that poll a WebSocket service on a Handler timer while their lifecycle
 * owner is resumed. init stores the socket interface and the owner and registers for lifecycle
 * events. A subclass's get then sets its parameter and calls startRunning, which sends a request
 * at once and schedules repeats. ON_PAUSE sets isPaused, so the next tick neither requests nor
 * reschedules and the chain ends. ON_RESUME restarts it with a fresh request if still running.
 */
package com.dorvitra.busapp.data.vm

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.dorvitra.busapp.callback.WebSocketManagerInterface

abstract class RunnableViewModel : ViewModel(), LifecycleObserver {
    lateinit var wsInterface: WebSocketManagerInterface
    lateinit var lifeCycleOwner: LifecycleOwner
    /**
     * Handler() binds to the creating thread's Looper, so ticks run on that thread.
     */
    protected val refreshHandler = Handler()
    var isRunning: Boolean = false
    var isPaused: Boolean = false
    val tag: String = "RunnableViewModel"

    protected fun startRunning() {
        isPaused = false
        isRunning = true
        requestData()
        sendMessageAfterDelay()
    }

    fun pauseRunning() {
        isPaused = true
    }

    fun resumeIfRunning() {
        if (isRunning && isPaused) {
            isPaused = false
            requestData()
            sendMessageAfterDelay()
        }

    }

    open fun stopRunning() {
        checkConnection()
        clearData()
        isRunning = false
        isPaused = false
    }

    abstract fun clearData()

    open fun checkConnection() {
        wsInterface.checkConnection()
    }

    open fun getRefreshInterval(): Long {
        return 5000
    }

    open fun sendMessageAfterDelay() {
        // Clearing pending callbacks keeps at most one scheduled tick, even when this is called
        // again before the previous tick fires.
        refreshHandler.removeCallbacksAndMessages(null)
        refreshHandler.postDelayed(object : Runnable {
            override fun run() {
                if (isRunning && !isPaused) {
                    requestData()
                    sendMessageAfterDelay()
                    checkConnection()
                }
            }
        }, getRefreshInterval())
    }

    abstract fun requestData()

    abstract fun get(params: String)

    fun init(wsInterface: WebSocketManagerInterface, lifecycleOwner: LifecycleOwner) {
        this.wsInterface = wsInterface
        this.lifeCycleOwner = lifecycleOwner
        lifeCycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener() {
        resumeIfRunning()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        pauseRunning()
    }

}
