/*
 * Shared constants for the stop refresh interval and privacy policy page.
 */
package com.dorvitra.busapp

class Constants {
    companion object {
        const val STOPS_REFRESH_INTERVAL: Long = 10000
        const val PRIVACY_POLICY_URL = "http://admin.transit.example/website/privacy"
    }
}
