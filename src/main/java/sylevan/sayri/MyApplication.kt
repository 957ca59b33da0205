/*
 * Sets up app-wide services when the process starts: the global helpers, the Mobile Ads SDK when
 * online, Firebase, and an Analytics tracker stored in the companion object. Activities read that
 * tracker through getDefaultTracker, as CategoryPage does in its onCreate.
 */
package sylevan.sayri

import android.app.Application

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.FirebaseApp

import sylevan.sayri.Utils.Globals

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Globals.AssignGlobalVariables(this)
        val con = Globals.ConnectionDetector
        if (con.isInternetAvailble()) {
            // Ads are initialized only when a connection is present at launch.
            MobileAds.initialize(this, getString(R.string.YOUR_ADMOB_APP_ID))
        }
        FirebaseApp.initializeApp(this)
        sAnalytics = GoogleAnalytics.getInstance(this)
        sTracker = sAnalytics!!.newTracker(getString(R.string.ga_trackingId))
    }

    companion object {
        var sAnalytics: GoogleAnalytics? = null
        var sTracker: Tracker? = null
    }


    @Synchronized
    fun getDefaultTracker(): Tracker? {
        // The tracker is null only until onCreate has run.
        return sTracker
    }
}
