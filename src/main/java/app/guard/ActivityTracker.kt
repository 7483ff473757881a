/*
 * Mirrors the Android activity lifecycle into the shared AppRuntime state and forwards each event
 * to the optional activity listener. Creation and resume record the current activity and add it to
 * AppRuntime's activity list without duplicates, and destruction removes it. Resume and pause set
 * the foreground flag and call NativeInteractor.stageOfApp with true or false. Activities whose
 * toString contains the filter name are skipped, except that resume and pause still set the
 * foreground flag and resume still attaches the context to RuleRegistry. Listener exceptions are
 * caught and logged instead of escaping the lifecycle callback.
 */
package app.guard

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.blacklist.AppFilter
import app.blacklist.AppLogger
import app.security.RuleRegistry
import klo.yui.bnm.NativeInteractor

class ActivityTracker(private val application: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * The current activity and application context are stored before the listener runs, so the
     * listener already sees this activity as current.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Activities matching the configured filter are only logged, not tracked
        if (AppFilter.ignoredActivityName().isNotEmpty() && activity.toString().contains(AppFilter.ignoredActivityName())) {
            // The log line records the filter name, not the activity that matched it.
            AppLogger.debug("ActivityCallback", "" + AppFilter.ignoredActivityName())
        } else {
            AppRuntime.setCurrentActivity(activity)
            AppRuntime.setApplicationContext(application.applicationContext)
            try {
                if (AppRuntime.activityListener() != null) {
                    AppRuntime.activityListener()!!.handleActivityCreated(activity)
                }
                // Resume adds to the same list, so this check keeps an activity from appearing
                // twice.
                if (!AppRuntime.activityList().contains(activity)) {
                    AppRuntime.activityList().add(activity)
                }
            } catch (e: Exception) {
                AppLogger.error("ShieldKit", e.toString(), e)
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (AppFilter.ignoredActivityName().isNotEmpty() && activity.toString().contains(AppFilter.ignoredActivityName())) {
            AppLogger.debug("ActivityCallback", "" + AppFilter.ignoredActivityName())
        } else {
            try {
                if (AppRuntime.activityListener() != null) {
                    AppRuntime.activityListener()!!.onActivityStarted(activity)
                }
            } catch (e: Exception) {
                AppLogger.error("ShieldKit", e.toString(), e)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // These two steps run before the filter check, so even filtered activities change the
        // foreground flag and pass their context to RuleRegistry.
        AppRuntime.setAppInForeground(true)
        RuleRegistry.attachContext(activity.applicationContext)
        if (AppFilter.ignoredActivityName().isNotEmpty() && activity.toString().contains(AppFilter.ignoredActivityName())) {
            AppLogger.debug("ActivityCallback", "" + AppFilter.ignoredActivityName())
        } else {
            // Setting it again on resume makes an earlier activity current again when the user
            // returns to it.
            AppRuntime.setCurrentActivity(activity)
            try {
                NativeInteractor.stageOfApp(true)
                if (AppRuntime.activityListener() != null) {
                    AppRuntime.activityListener()!!.onActivityResumed(activity)
                }
                if (!AppRuntime.activityList().contains(activity)) {
                    AppRuntime.activityList().add(activity)
                }
            } catch (e: Exception) {
                AppLogger.error("ShieldKit", e.toString(), e)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Pause clears the flag and the next resume sets it again, so going from A to B ends with
        // the flag true.
        AppRuntime.setAppInForeground(false)
        if (AppFilter.ignoredActivityName().isNotEmpty() && activity.toString().contains(AppFilter.ignoredActivityName())) {
            AppLogger.debug("ActivityCallback", "" + AppFilter.ignoredActivityName())
        } else {
            try {
                NativeInteractor.stageOfApp(false)
                if (AppRuntime.activityListener() != null) {
                    AppRuntime.activityListener()!!.onActivityPaused(activity)
                }
            } catch (e: Exception) {
                AppLogger.error("ShieldKit", e.toString(), e)
            }
        }
    }

    /**
     * Stopping changes no state; the activity stays in the list until it is destroyed.
     */
    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (AppFilter.ignoredActivityName().isNotEmpty() && activity.toString().contains(AppFilter.ignoredActivityName())) {
            AppLogger.debug("ActivityCallback", "" + AppFilter.ignoredActivityName())
        } else {
            try {
                if (AppRuntime.activityListener() != null) {
                    AppRuntime.activityListener()!!.onActivityDestroyed(activity)
                }
                // A filtered activity never enters the list, so destroying one changes nothing
                // here.
                if (AppRuntime.activityList().contains(activity)) {
                    AppRuntime.activityList().remove(activity)
                }
            } catch (e: Exception) {
                AppLogger.error("ShieldKit", e.toString(), e)
            }
        }
    }
}
