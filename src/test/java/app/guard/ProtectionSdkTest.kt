/*
 * Exercises the app's protection layer: the licence request made at application start, rule
 * execution and threat delivery, device scans, the closing alert screen and the native version
 * check. The server is the sdk() of TestClaimApplication's server, so the first test only observes
 * the licence request already sent during start. The other tests switch protection on with
 * startProtection and an accepted answer, then launch SplashScreen so the scan runs. Alerts reach
 * an AlertView registered through AppStorageImpl, and reports reach the server; await idles the
 * main looper and polls for up to ten seconds.
 */
package app.guard

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import android.os.Process
import android.widget.TextView
import app.blacklist.AppBlackListingUtils
import app.data.AppStorageImpl
import app.security.DeviceUtils
import app.security.RuleRegistry
import app.threat.ScanStateHolder
import app.threat.ThreatResponseHandler
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.util.ClaimApplication
import com.minolia.ottobuddy.util.TestClaimApplication
import com.minolia.ottobuddy.view.SplashScreen
import java.util.concurrent.CopyOnWriteArrayList
import klo.yui.bnm.NativeInteractor
import model.AddParam
import model.Rule
import model.ThreatInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class ProtectionSdkTest {
    /**
     * A getter, so each use fetches the current application instead of holding one across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /** The SDK's stand-in, started with the insurer's before the app (TestClaimApplication). */
    private val server get() = (app as TestClaimApplication).server.sdk()

    @Test
    fun theAppsStartIsRefusedItsLicenceAndLeavesTheSdkOff() {
        // The request sent at start carries the app's own package name.
        val request = await { server.licenceRequests.firstOrNull() }
        assertEquals((app as ClaimApplication).appPackageName(), request.get("packageName").asString)
        // Gives the refusal time to arrive and its main-thread work time to run before the state
        // is checked.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // A refused licence leaves an empty trust id, a runtime that is not ready, and no
        // force-close controller.
        assertEquals("", AppRuntime.getTrustId(app))
        assertFalse(AppRuntime.isReady())
        assertNull(AppRuntime.forceCloseController())
    }

    @Test
    fun rulesRunInOrderAndAThreatReachesTheAppAndTheServer() {
        val seen = alertsShown()
        // The rules are passed out of order, with execution orders 3, 1 and 2 for ids 7, 5 and 9.
        // Flag-1 rules come back sorted by execution order as 5 then 7, and the only flag-2 rule
        // is 9.
        startWith(
            Rule(ruleid = 7, executionorder = 3, callbackFlag = 1, methodname = "none"),
            versionRule("Alert"),
            Rule(ruleid = 9, executionorder = 2, callbackFlag = 2, methodname = "none")
        )
        // versionRule names this device's own Android release, so its check fires and its alert
        // reaches the registered view.
        val info = await { seen.firstOrNull() }
        assertEquals(5, info.vulnerabilityCode)
        assertEquals("Old Android", info.vulnerabilityTitle)
        assertEquals(listOf(5, 7), RuleRegistry.flagOneRules().map { it.ruleid })
        assertEquals(listOf(9), RuleRegistry.flagTwoRules().map { it.ruleid })
        // The threat report carries the rule id and the session id from the accepted licence.
        val report = await { server.threatReports.firstOrNull() }
        assertEquals(5, report.get("ruleid").asInt)
        assertEquals("session-1", report.get("mobileSessionID").asString)
        // a rule with no descriptions or redirect URL, as the sanity and device-info checks report it
        ThreatResponseHandler.reportRuleResult(Rule(ruleid = 232, title = "Sanity"), "debugger")
        // A rule reported straight through ThreatResponseHandler reaches the view with its title.
        assertEquals("Sanity", await { seen.firstOrNull { it.vulnerabilityCode == 232 } }.vulnerabilityTitle)
    }

    @Test
    fun deviceScansFindAnOpenWifiAndAnAppWhoseStoreIsGone() {
        val seen = alertsShown()
        // The connected SSID matches a scan result whose capabilities list only [ESS], with no
        // encryption scheme, so wifiSecurityCheck flags rule 1022.
        startWith(Rule(ruleid = 1022, executionorder = 1, callbackFlag = 1, methodname = "detectopenwifi", title = "Open Wi-Fi"))
        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Cafe") })
        wifi.setScanResults(listOf(ScanResult().apply { SSID = "Cafe"; capabilities = "[ESS]" }))
        DeviceUtils.wifiSecurityCheck(app)
        assertEquals("Open Wi-Fi", await { seen.firstOrNull { it.vulnerabilityCode == 1022 } }.vulnerabilityTitle)

        val apk = "/data/app/~~a1==/org.example.sideloaded-b2==/base.apk"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.sideloaded"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.sideloaded"; sourceDir = apk }
        })
        // collectUserAppInstallSources maps each user package to its installer name, joined by a
        // bar to its system-app flag.
        shadowOf(app.packageManager).setInstallSourceInfo("org.example.sideloaded", "org.example.store", "org.example.store")
        assertEquals("org.example.store|isSystemApp:false", AppBlackListingUtils.collectUserAppInstallSources(app)!!["org.example.sideloaded"])
    }

    @Test
    fun aClosingRuleOpensTheAlertScreenWithItsCountdown() {
        // The runtime is initialized before protection starts, as alertsShown does for the other
        // tests.
        AppRuntime.initialize(app)
        val splash = startWith(versionRule(ActionTypesClose))
        // The Close action makes the splash start the alert screen, and that intent is used to
        // build ScanStateHolder.
        val intent = await { shadowOf(splash).nextStartedActivity }
        val screen = Robolectric.buildActivity(ScanStateHolder::class.java, intent).setup().get()
        // The close button is disabled while its countdown runs, and its label is followed by the
        // remaining time in parentheses; versionRule sets forceCloseTime to 5000.
        val button = await { ScanStateHolder.c_blk_btn.takeIf { !it.isEnabled } }
        assertTrue(button.text.startsWith(screen.getString(R.string.sdk_alert_close) + " ("))
        assertEquals("Old Android", screen.findViewById<TextView>(R.id.sdk_alert_title).text.toString())
    }

    @Test
    fun theNativeVersionCheckEndsTheAppWithoutTheNativeLibraries() {
        // Without the native libraries in the test JVM, checkManager kills the app's own process,
        // which ShadowProcess records.
        NativeInteractor.checkManager()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /** The alerts the app's own alert view is given, once the SDK is initialized. */
    private fun alertsShown(): MutableList<ThreatInfo> {
        // Copy-on-write, because alerts may be added from another thread while await reads the
        // list.
        val seen = CopyOnWriteArrayList<ThreatInfo>()
        AppRuntime.initialize(app)
        // The anonymous view records every alert it is given.
        AppStorageImpl.registerView(object : AlertView {
            override fun showAlert(info: ThreatInfo) {
                seen.add(info)
            }
        })
        return seen
    }

    /** A rule whose check flags this very Android release. */
    private fun versionRule(action: String) = Rule(
        ruleid = 5, executionorder = 1, callbackFlag = 1, methodname = "lowerVersionOfAndroid", title = "Old Android",
        ruleaction = action, forceCloseTime = 5000, addparmsList = listOf(AddParam(Build.VERSION.RELEASE))
    )

    /** Protection on as an accepted licence would turn it on; the scan starts as the launcher resumes. */
    private fun startWith(vararg rules: Rule): SplashScreen {
        // The accepted answer carries trust-1, session-1 and the given rules; session-1 later
        // shows up in threat reports.
        AppRuntime.startProtection(AppRuntime.LicenceAnswer("ACCEPTED", trustId = "trust-1", sessionId = "session-1", rules = rules.toList()))
        // Setting up SplashScreen resumes it, and resuming is what starts the scan.
        return Robolectric.buildActivity(SplashScreen::class.java).setup().get()
    }

    /**
     * Returns the first non-null value. Before each try it idles the main looper so that posted
     * callbacks run, and it fails with timed out after ten seconds.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private companion object {
        /**
         * The action name that makes a rule close the app, passed to versionRule.
         */
        const val ActionTypesClose = "Close"
    }
}
