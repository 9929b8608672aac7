/*
 * Adds a bounded retry to RunnableViewModel's polling. Ticks come every 30 seconds and each one
 * counts toward a limit of 10, so after the first request from startRunning at most ten more
 * follow before the timer chain stops rescheduling.
 */
package com.dorvitra.busapp.data.vm

import androidx.lifecycle.LifecycleObserver

abstract class RetryingViewModel : RunnableViewModel(), LifecycleObserver {
    private val maxTries = 10
    private var retryCount = 0

    override fun sendMessageAfterDelay() {
        refreshHandler.removeCallbacksAndMessages(null)
        refreshHandler.postDelayed(object : Runnable {
            override fun run() {
                // Gives up after maxTries requests until stopRunning() resets the counter
                if (retryCount < maxTries && isRunning && !isPaused) {
                    requestData()
                    retryCount++
                    checkConnection()
                    sendMessageAfterDelay()
                }
            }
        }, getRefreshInterval())
    }

    override fun stopRunning() {
        super.stopRunning()
        // Only stopRunning resets the count; pausing and resuming keep it.
        retryCount = 0
    }

    override fun getRefreshInterval(): Long {
        return 30000

    }

}
