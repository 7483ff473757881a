/*
 * Loads two native libraries once, on first use of this object, and exposes their JNI functions to
 * Kotlin. Most public methods wrap one private external function in the same way: call it, and on
 * UnsatisfiedLinkError call reloadLib and call it once more. If that second call also fails, they
 * log through AppLogger, sometimes report NativeEvent.loadFailure, and return a fixed fallback
 * such as "", 0, false, null or an empty array. Right after loading, checkManager closes the app
 * unless the native side answers with the expected string. The object also holds mutable string
 * fields, Gson type tokens and a Kotlin-only hashing helper, getHashOP.
 */
package klo.yui.bnm

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import app.blacklist.AppLogger
import app.blacklist.CrashTrigger
import app.blacklist.HashProvider
import core.SslKeyProvider
import event.NativeEvent
import java.lang.reflect.Type
import java.util.Locale
import model.AlertRule
import model.Rule
import app.security.DeviceUtils
import state.LogSession
import app.security.RuleRegistry

@Keep
object NativeInteractor {

    /**
     * Changed only through setLoad, which can only set it to true. It is separate from
     * libraryLoaded and says nothing about whether System.loadLibrary succeeded.
     */
    var islibLoad: Boolean = false
    /**
     * Not read or written anywhere in this object; getSessionToken and setSessionToken go straight
     * to native code instead.
     */
    private var sessionToken: String? = null

    /**
     * Log tag for every AppLogger call in this object except the final failure in str45, which
     * uses its own tag string.
     */
    val TAG = "NativeInteractor"

    /**
     * These strings start empty and nothing in this object assigns them, so any value they hold is
     * set by code outside it.
     */
    var baseUrl: String = ""
    var getGcmKey: String = ""
    var getIvKey: String = ""
    var sslEndPoint: String = ""
    var getpublickey: String = ""
    var getTrustpublickey: String = ""
    var getNetworkAddress: String = ""
    var integrityRsaKey: String = ""
    var closeRuleResultRsaKey: String = ""
    var integrityAESKey: String = ""
    var closeRuleResultAESKey: String = ""
    var getServerTrust: String = ""
    var serverConfigKey: String = ""

    /**
     * Gson TypeTokens keep the full generic type, such as HashMap<String, String>, that erasure
     * would otherwise lose, so Gson can build maps and lists of the right element types. They are
     * vars, so reassigning one changes what any later parse that reads it produces.
     */
    var commonTypeObj = object : TypeToken<HashMap<String, String>>() {}.type
    var blackListAppInfoTypeObj = object : TypeToken<AlertRule>() {}.type
    /**
     * Keys are Int, so Gson has to turn each JSON object key into an Int while parsing; a key that
     * is not a number makes the parse fail.
     */
    var ruleTypeObj = object : TypeToken<HashMap<Int, Rule>>() {}.type
    /**
     * A plain list of Rule, as opposed to the Int-keyed map above.
     */
    var skipRuleTypeObj = object : TypeToken<List<Rule>>() {}.type

    /**
     * Becomes true only when both loadLibrary calls in init return without error. reloadLib never
     * updates it, so a later successful reload still leaves it false.
     */
    private var libraryLoaded: Boolean = false

    /**
     * Runs once, on the first access to any member of the object, before that access completes. A
     * failure on the first library jumps straight to the catch, so the second library is only
     * tried after the first one loaded.
     */
    init {
        try {
            System.loadLibrary("rpzksaqw")
            System.loadLibrary("qgqoexjs")
            // Set after both loads, so a failure in either one leaves it false.
            libraryLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            AppLogger.log(TAG, "==============>>$e")
            // Only UnsatisfiedLinkError is caught here; anything else thrown by loadLibrary
            // escapes the initializer.
            AppLogger.report(NativeEvent.loadFailure())
        }
        // Runs even when loading failed. In that case rrr() cannot link, the result stays
        // "not_defined" and the app is closed, so a missing library ends the app at the first use
        // of this object.
        checkManager()
    }

    @Keep
    fun setLoad() {
        islibLoad = true
    }

    @Keep
    fun getIslibLoadApp(): Boolean {
        return islibLoad
    }

    /**
     * Reports only the outcome of the initializer's load attempt; reloads done later by the
     * wrappers do not change it.
     */
    fun wasNativeLibraryLoaded(): Boolean {
        return libraryLoaded
    }

    // Loads the native libraries again after a failed native call, before the call is retried
    private fun reloadLib() {
        run {
            // Loads the same two libraries in the same order as init. A failure here is logged and
            // reported but never thrown, so the caller's retry still runs and throws its own
            // UnsatisfiedLinkError if the symbol is still missing.
            try {
                System.loadLibrary("rpzksaqw")
                System.loadLibrary("qgqoexjs")
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                AppLogger.report(NativeEvent.loadFailure())
            }
        }
    }

    /**
     * Its only effect is to clear RuleRegistry.isLoginOk.
     */
    fun HTE(str: String) {
        RuleRegistry.isLoginOk = false
    }

    /**
     * Uses the common pattern: first call, then reloadLib and a second call, then "" after logging
     * the second error.
     */
    fun strSSL(): String {
        try {
            return getSSL()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getSSL()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Catches Exception, not Error. If getInstance() returns null, the NullPointerException from
     * !! gives "", but an UnsatisfiedLinkError or other Error from sslKey() reaches the caller.
     * There is no reloadLib retry here.
     */
    fun getSSLKey(): String {
        return try {
            SslKeyProvider.getInstance()!!.sslKey()
        } catch (e: Exception) {
            AppLogger.log(TAG, e.toString())
            ""
        }
    }

    /**
     * This is a public external with no wrapper, like t23, appString, APC, abort, DD44, mnName,
     * isSIPrt, isSApp, getSessionToken and setSessionToken. A missing native symbol for any of
     * these throws UnsatisfiedLinkError straight to the caller.
     */
    external fun A12(context: Context)

    /**
     * Reached only through strSSL.
     */
    private external fun getSSL(): String

    external fun t23(context: Context, s1: Int, s2: Int)

    /**
     * Read only by checkManager, whose exact string comparison decides whether the app keeps
     * running.
     */
    private external fun rrr(): String

    private external fun libAppPro(): String

    private external fun libGeneral(): String

    /**
     * Returns "" when both the call and the retry fail, so callers cannot tell a link failure from
     * an empty native result.
     */
    fun lAppPro(): String {
        return try {
            libAppPro()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                libAppPro()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Same shape as lAppPro, over libGeneral.
     */
    fun lGeneral(): String {
        return try {
            libGeneral()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                libGeneral()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Reached only through str389; chnild below is reached only through str388.
     */
    private external fun cliid(): String

    private external fun chnild(): String

    /**
     * getHashOne, getHashTwo and getHashThree map one to one onto hashOne, hashTwo and hashThree,
     * each returning "" after a second failure.
     */
    fun getHashOne(): String {
        return try {
            hashOne()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                hashOne()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Wraps hashTwo; same retry and "" fallback as getHashOne.
     */
    fun getHashTwo(): String {
        return try {
            hashTwo()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                hashTwo()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Wraps hashThree; same retry and "" fallback as getHashOne.
     */
    fun getHashThree(): String {
        return try {
            hashThree()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                hashThree()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun hashOne(): String

    private external fun hashTwo(): String

    private external fun hashThree(): String

    /**
     * Wraps spath1 with the usual single retry and "" fallback.
     */
    fun getSpath1(): String {
        return try {
            spath1()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                spath1()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * The same Context object goes unchanged to the native function on both attempts.
     */
    fun getAppState(context: Context): String {
        return try {
            AST(context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                AST(context)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Unlike most wrappers, a second failure is both logged and reported as
     * NativeEvent.loadFailure.
     */
    fun packageName(context: Context): String {
        return try {
            getPName(context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getPName(context)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                AppLogger.report(NativeEvent.loadFailure())
                ""
            }
        }
    }

    /**
     * On the first link failure it calls DeviceUtils.setFridaDetectionRuns(false) before
     * reloading. That flag is therefore cleared even when the retry succeeds and returns a real
     * value.
     */
    fun getDetectIsFridaRunning() : String {
        return try {
            str1000()
        } catch (e: UnsatisfiedLinkError) {
            try {
                DeviceUtils.setFridaDetectionRuns(false)
                reloadLib()
                str1000()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }
    /**
     * Falls back to "Not-found" rather than "", so a caller that only checks for "" will not see
     * the failure here.
     */
    fun getDalivikDexRes() : String {
        return try {
            str1001()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1001()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                "Not-found"
            }
        }
    }

    /**
     * Wraps spathEnd with the usual retry and "" fallback.
     */
    fun getSpathend(): String {
        return try {
            spathEnd()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                spathEnd()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Wraps getBSu; "" after two failures.
     */
    fun binarySu(): String {
        return try {
            getBSu()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getBSu()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Wraps getBB; "" after two failures.
     */
    fun binaryBusyBox() : String {
        return try {
            getBB()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getBB()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Passes filePath and the array through unchanged, and the element type lets null entries
     * reach native code. The retry gets the same array instance, so anything the first native call
     * wrote into it is visible to the second.
     */
    fun binaryNativeCheck(filePath: String, pathArray: Array<String?>): String {
        return try {
            nativeBin(filePath, pathArray)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                nativeBin(filePath, pathArray)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Wraps getEmuUsb; "" after two failures.
     */
    fun checkEmulatorUsb(): String {
        return try {
            getEmuUsb()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getEmuUsb()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun getBSu(): String

    private external fun getBB(): String
    private external fun AST(context: Context): String

    private external fun getPName(context: Context): String

    private external fun spath1(): String

    private external fun spathEnd(): String

    private external fun getEmuUsb(): String

    /**
     * Reached only through binaryNativeCheck.
     */
    private external fun nativeBin(filePath: String, pathArray: Array<String?>): String

    /**
     * Passes input to str1002, whose parameter is named plainText. Returns "" when both attempts
     * fail, which callers cannot tell apart from an empty native result.
     */
    fun decodeCpp(input: String): String {
        return try {
            str1002(input)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1002(input)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * str1000 to str1007 are reached through getDetectIsFridaRunning, getDalivikDexRes, decodeCpp,
     * getFridaSoLoadedFlag, sessionVerify, prop1, prop2 and prop3, in that order.
     */
    private external fun str1000(): String
    private external fun str1001(): String
    private external fun str1002(plainText: String): String
    private external fun str1003(): String
    private external fun str1004(): String
    private external fun str1005(): String
    private external fun str1006(): String
    private external fun str1007(): String

    /**
     * prop1, prop2 and prop3 wrap str1005, str1006 and str1007, and each returns "" after a second
     * failure.
     */
    fun prop1(): String {
        return try {
            str1005()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1005()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Wraps str1006; same fallback as prop1.
     */
    fun prop2(): String {
        return try {
            str1006()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1006()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Wraps str1007; same fallback as prop1.
     */
    fun prop3(): String {
        return try {
            str1007()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1007()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Each getStrN in this group is reached only through the public strN wrapper with the same
     * number.
     */
    private external fun getStr1(): String
    private external fun getStr2(): String
    private external fun getStr3(): String
    private external fun getStr4(): String
    private external fun getStr5(): String
    private external fun getStr6(): String
    private external fun getStr7(): String
    private external fun getStr8(): String
    private external fun getStr9(): String
    private external fun getStr10(): String
    private external fun getStr12(): String
    private external fun getStr14(): String
    private external fun getStr15(): String
    private external fun getStr16(): String

    /**
     * str19 passes both the Context and the Activity through unchanged on both attempts.
     */
    private external fun getStr19(context: Context, activity: Activity): String
    private external fun getStr20(): String

    // Inserts the letters of "true" after the 1st, 2nd, 3rd and 4th characters
    private fun transformStringTrue(input: String): String {

        // Each insert shifts the later characters right by one, so offsets 1, 3, 5 and 7 land
        // after original characters 1 to 4. For example, "abcd" becomes "atbcd", then "atbrcd",
        // "atbrcud" and "atbrcude". The input needs at least 4 characters: with 3, the last insert
        // at offset 7 exceeds the length of 6 and StringBuilder throws
        // StringIndexOutOfBoundsException.
        val stringBuilder = StringBuilder(input)
        stringBuilder.insert(1, 't')
        stringBuilder.insert(3, 'r')
        stringBuilder.insert(5, 'u')
        stringBuilder.insert(7, 'e')
        val newTextTrue = stringBuilder.toString()
        return newTextTrue
    }

    // Inserts the letters of "false" after the 1st to 5th characters
    private fun transformStringFalse(input: String): String {

        // Worked through, "abcde" becomes "afbcde", then "afbacde", "afbaclde", "afbacldse" and
        // "afbacldsee". The input needs at least 5 characters, because the final insert at offset
        // 9 needs a length of 9 after the four earlier inserts.
        val stringBuilder = StringBuilder(input)
        stringBuilder.insert(1, 'f')
        stringBuilder.insert(3, 'a')
        stringBuilder.insert(5, 'l')
        stringBuilder.insert(7, 's')
        stringBuilder.insert(9, 'e')
        val newTextFalse = stringBuilder.toString()
        return newTextFalse
    }

    /**
     * Only the exact string "true" selects the first branch; "TRUE", "" or anything else takes the
     * second. Both branches hash fully lowercase text. The first lowercases before inserting and
     * the second after, and since the inserted letters are already lowercase, the order does not
     * change the hashed string.
     */
    fun getHashOP(nonce: String, fg: String): String {
        var transcount = if (fg == "true") {
            // Locale.ROOT keeps lowercasing independent of the device locale. Under a Turkish
            // locale, for instance, "I" would become a dotless i and give a different hash.
            val input = nonce.lowercase(Locale.ROOT)
            val hashThree = transformStringTrue(input)

            // Keeps the first 10 characters of the HashProvider result. !! throws
            // NullPointerException if shaInstance() or hash() returns null, and substring throws
            // if the hash is shorter than 10 characters. For example, nonce "AbCd" with fg "true"
            // hashes "atbrcude".
            val first16UniqueId =
                HashProvider.shaInstance()!!.hash(hashThree)!!.substring(0, 10)
            first16UniqueId
        } else {
            val inveHas = transformStringFalse(nonce).lowercase(Locale.ROOT)
            // For example, nonce "AbCdE" with fg anything other than "true" becomes "AfbaCldsEe"
            // and is hashed as "afbacldsee".
            val inveHash =
                HashProvider.shaInstance()!!.hash(inveHas)!!.substring(0, 10)
            inveHash
        }
        return transcount
    }

    /**
     * Reached only through strRSafe.
     */
    private external fun getstrRSafe(): String

    private external fun getStr23(): String
    private external fun getStr25(): String
    private external fun getStr28(): String
    private external fun getStr29(): String
    private external fun getStr500(): String
    /**
     * Declared as Any, so whatever object the native side returns passes through str498 unchanged.
     */
    private external fun getStr498(context: Context, msg: String): Any

    /**
     * doCL, doCToast, str497 and toast496 are reached through NDKProtect,
     * closeAppUsingNDKWithToast, doStr497 and dotoast496 respectively.
     */
    private external fun doCL(context: Context, msg: String)

    private external fun doCToast(ax: Activity, msg: String)

    private external fun str497(context: Context, str: String)

    private external fun toast496(context: Context, msg: String)

    /**
     * Returns nothing. When both attempts fail it only logs, so the caller carries on as if the
     * native call had run.
     */
    fun closeAppUsingNDKWithToast(ax: Activity, msg: String) {
        try {
            doCToast(ax, msg)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                doCToast(ax, msg)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    /**
     * Same no-result pattern as closeAppUsingNDKWithToast: a double failure is only logged.
     */
    fun NDKProtect(context: Context, msg: String) {
        try {
            doCL(context, msg)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                doCL(context, msg)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    /**
     * Passes the Context and string to str497; a double failure is only logged.
     */
    fun doStr497(context: Context, str: String) {
        try {
            str497(context, str)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str497(context, str)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    /**
     * Passes the Context and string to toast496; a double failure is only logged.
     */
    fun dotoast496(context: Context, str: String) {
        try {
            toast496(context, str)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                toast496(context, str)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    /**
     * The result can be any type from native code, but after two link failures it is the String
     * "", so callers need a runtime type check.
     */
    fun str498(context: Context, msg: String): Any {
        try {
            return getStr498(context, msg)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr498(context, msg)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Wraps getStr500; "" after two failures.
     */
    fun str500(): String {
        try {
            return getStr500()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr500()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Wraps getstrRSafe, whose name differs in case from the other getStr functions; "" after two
     * failures.
     */
    fun strRSafe(): String {
        try {
            return getstrRSafe()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getstrRSafe()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * str1 to str16 (there is no 11 or 13) and the later numbered strN wrappers differ only in
     * which native function they call. Each does one retry after reloadLib, then returns "" with
     * the error logged under TAG.
     */
    fun str1(): String {
        try {
            return getStr1()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr1()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr2.
     */
    fun str2(): String {
        try {
            return getStr2()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr2()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr3.
     */
    fun str3(): String {
        try {
            return getStr3()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr3()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr4.
     */
    fun str4(): String {
        try {
            return getStr4()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr4()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr5.
     */
    fun str5(): String {
        try {
            return getStr5()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr5()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr6.
     */
    fun str6(): String {
        try {
            return getStr6()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr6()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr7.
     */
    fun str7(): String {
        try {
            return getStr7()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr7()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr8.
     */
    fun str8(): String {
        try {
            return getStr8()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr8()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr9.
     */
    fun str9(): String {
        try {
            return getStr9()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr9()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr10.
     */
    fun str10(): String {
        try {
            return getStr10()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr10()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr12.
     */
    fun str12(): String {
        try {
            return getStr12()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr12()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr14.
     */
    fun str14(): String {
        try {
            return getStr14()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr14()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr15.
     */
    fun str15(): String {
        try {
            return getStr15()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr15()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr16.
     */
    fun str16(): String {
        try {
            return getStr16()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr16()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Falls back to "G" after two failures, the same fallback as getcheckFopenFlag.
     */
    fun getFridaSoLoadedFlag(): String {
        try {
            return str1003()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return str1003()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return "G"
            }
        }
    }

    /**
     * Public external with no wrapper.
     */
    external fun appString(context: Context, st: String)

    fun str19(context: Context, activity: Activity): String {
        try {
            return getStr19(context, activity)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr19(context, activity)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr20.
     */
    fun str20(): String {
        try {
            return getStr20()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr20()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * A second failure is reported as NativeEvent.loadFailure but not written to the log, unlike
     * str23; str25 does the same.
     */
    fun str22(): String {
        try {
            return getStr22()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr22()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.report(NativeEvent.loadFailure())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr23.
     */
    fun str23(): String {
        try {
            return getStr23()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr23()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr24.
     */
    fun str24(): String {
        try {
            return getStr24()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr24()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same report-without-log path as str22.
     */
    fun str25(): String {
        try {
            return getStr25()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr25()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.report(NativeEvent.loadFailure())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr27.
     */
    fun str27(): String {
        try {
            return getStr27()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr27()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr28.
     */
    fun str28(): String {
        try {
            return getStr28()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr28()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Same pattern as str1, over getStr29.
     */
    fun str29(): String {
        try {
            return getStr29()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr29()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Has no result: getStr30 is called only for its effect, and a double failure is only logged.
     */
    fun str30(context: Context, activity: Activity) {
        try {
            getStr30(context, activity)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr30(context, activity)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    /**
     * str301 to str308 each wrap the getStr function with the same number and return "" after two
     * failures.
     */
    fun str301(): String {
        try {
            return getStr301()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr301()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str302(): String {
        try {
            return getStr302()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr302()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str303(): String {
        try {
            return getStr303()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr303()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str304(): String {
        try {
            return getStr304()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr304()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str305(): String {
        try {
            return getStr305()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr305()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str306(): String {
        try {
            return getStr306()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr306()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str307(): String {
        try {
            return getStr307()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr307()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str308(): String {
        try {
            return getStr308()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr308()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * str31 and str32 wrap getStr31 and getStr32 in the same way.
     */
    fun str31(): String {
        try {
            return getStr31()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr31()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str32(): String {
        try {
            return getStr32()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr32()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * str36 to str38 wrap getStr36 to getStr38 in the same way.
     */
    fun str36(): String {
        try {
            return getStr36()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr36()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str37(): String {
        try {
            return getStr37()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr37()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str38(): String {
        try {
            return getStr38()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr38()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Calls chnild rather than a getStr388 function, and str389 below calls cliid.
     */
    fun str388(): String {
        try {
            return this.chnild()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return this.chnild()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str389(): String {
        try {
            return this.cliid()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return this.cliid()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * str39, str40, str400 and str41 to str44 each wrap the getStr function with the same number.
     */
    fun str39(): String {
        try {
            return getStr39()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr39()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str40(): String {
        try {
            return getStr40()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr40()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str400(): String {
        try {
            return getStr400()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr400()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str41(): String {
        try {
            return getStr41()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr41()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str42(): String {
        try {
            return getStr42()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr42()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str43(): String {
        try {
            return getStr43()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr43()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    fun str44(): String {
        try {
            return getStr44()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr44()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    /**
     * Takes the activity first and then the context, the reverse of str19 and str30. The second
     * failure is logged under its own tag string rather than TAG.
     */
    fun str45(activity: Activity, context: Context): String {
        try {
            return getStr45(activity, context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr45(activity, context)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error("DecryptedEncryptedFilesHelper", e1.toString())
                return ""
            }
        }
    }

    /**
     * These are declared after the wrappers that call them; declaration order matters neither to
     * Kotlin nor to JNI binding.
     */
    private external fun getStr22(): String
    private external fun getStr24(): String
    private external fun getStr27(): String

    private external fun getStr30(context: Context, activity: Activity)
    private external fun getStr301(): String
    private external fun getStr302(): String
    private external fun getStr303(): String
    private external fun getStr304(): String
    private external fun getStr305(): String
    private external fun getStr306(): String
    private external fun getStr307(): String
    private external fun getStr308(): String

    private external fun getStr31(): String
    private external fun getStr32(): String

    private external fun getStr36(): String
    private external fun getStr37(): String
    private external fun getStr38(): String
    private external fun getStr39(): String
    private external fun getStr40(): String
    private external fun getStr400(): String
    private external fun getStr41(): String
    private external fun getStr42(): String
    private external fun getStr43(): String
    private external fun getStr44(): String
    private external fun getStr45(activity: Activity, context: Context): String

    // The native library is expected to report version 4.4.2
    fun checkManager() {
        // Stays "not_defined" if rrr() cannot be linked, and this catch does not retry through
        // reloadLib. A missing library therefore closes the app just as a wrong answer does.
        var result = "not_defined"
        try {
            result = rrr()
        } catch (e: UnsatisfiedLinkError) {
        }
        // The comparison is exact and case-sensitive, so any other returned string, including "",
        // leads to CrashTrigger.closeApp(). The method is public, so calling it again later
        // repeats the check.
        if (result != "4.4.2") CrashTrigger.closeApp()
    }

    /**
     * Public external with no wrapper.
     */
    external fun mnName(): String

    /**
     * Returns "" when tightKy cannot be linked after a retry, so callers get an empty string in
     * place of a native value.
     */
    fun getTIkey(): String {
        try {
            return tightKy()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return tightKy()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    private external fun tightKy(): String

    /**
     * Same shape as getTIkey, over tightIv.
     */
    fun getTIIv(): String {
        try {
            return tightIv()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return tightIv()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    private external fun tightIv(): String

    /**
     * Falls back to "FOD" rather than "" after two failures.
     */
    fun gFileVE(): String {
        try {
            return FileVE()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return FileVE()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return "FOD"
            }
        }
    }

    private external fun FileVE(): String

    /**
     * Like getFileGCMKey, a second failure is both logged and reported as NativeEvent.loadFailure
     * before "" is returned.
     */
    fun getFileGCMIV(): String {
        try {
            return fIV()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return fIV()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                AppLogger.report(NativeEvent.loadFailure())
                return ""
            }
        }
    }

    fun getFileGCMKey(): String {
        try {
            return fK()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return fK()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                AppLogger.report(NativeEvent.loadFailure())
                return ""
            }
        }
    }

    private external fun fIV(): String

    private external fun fK(): String

    /**
     * APC and abort are public externals with no wrapper.
     */
    external fun APC(context: Context): Boolean

    external fun abort()

    /**
     * Passes the Boolean through to setAppS. Like packageName, a second failure is both logged and
     * reported.
     */
    fun stageOfApp(stage: Boolean) {
        try {
            setAppS(stage)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                setAppS(stage)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                AppLogger.report(NativeEvent.loadFailure())
            }
        }
    }

    private external fun setAppS(stage: Boolean)
    private external fun doInitV()

    /**
     * Wraps doInitV, whose name shares nothing with this method's; a double failure is only
     * logged.
     */
    fun strV25() {
        try {
            doInitV()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                doInitV()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    /**
     * Public external with no wrapper.
     */
    external fun DD44()

    /**
     * Wraps LgRun; "" after two failures.
     */
    fun getIsLogRunningStatus(): String {
        return try {
            LgRun()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                LgRun()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * getPED, debuggableRo, persistDebuggable, getAFTD and getJitCount return 0 when both attempts
     * fail, so a native 0 and a link failure look the same to callers.
     */
    fun getPED(): Int {
        return try {
            PED()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                PED()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                0
            }
        }
    }

    fun debuggableRo(): Int {
        return try {
            RDG()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                RDG()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                0
            }
        }
    }

    fun persistDebuggable(): Int {
        return try {
            getPD()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getPD()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                0
            }
        }
    }

    fun getAFTD(): Int {
        return try {
            NAFTD()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                NAFTD()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                0
            }
        }
    }

    fun getJitCount(): Int {
        return try {
            jitCC()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                jitCC()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                0
            }
        }
    }

    /**
     * Each of these is reached only through the wrapper below or above it that calls it by name;
     * KRD is reached through GKRD.
     */
    private external fun LgRun(): String
    private external fun PED(): Int
    private external fun RDG(): Int
    private external fun getPD(): Int
    private external fun NAFTD(): Int
    private external fun jitCC(): Int
    private external fun KeVer(): String
    private external fun KRD(): String
    private external fun keCe(): String
    private external fun nameAL(): String

    /**
     * Falls back to "-", the same fallback as getKeVersion and getNameAL.
     */
    fun getKeCee(): String {
        return try {
            keCe()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                keCe()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                "-"
            }
        }
    }

    fun getKeVersion(): String {
        return try {
            KeVer()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                KeVer()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                "-"
            }
        }
    }

    fun getNameAL(): String {
        return try {
            nameAL()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                nameAL()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                "-"
            }
        }
    }

    /**
     * Falls back to "LFO" after two failures.
     */
    fun GKRD(): String {
        try {
            return KRD()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return KRD()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return "LFO"
            }
        }
    }

    private external fun fopn(): String
    /**
     * Falls back to "G", the same fallback as getFridaSoLoadedFlag.
     */
    fun getcheckFopenFlag(): String {
        return try {
            fopn()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                fopn()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                "G"
            }
        }
    }

    /**
     * sessionVerify and sessionVerifyV2 call separate native functions, str1004 and str1004v2, and
     * share nothing in this object. Each falls back to "".
     */
    fun sessionVerify(): String {
        return try {
            str1004()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1004()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun str1004v2(): String

    fun sessionVerifyV2(): String {
        return try {
            str1004v2()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1004v2()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun getOE(): String

    /**
     * Wraps getOE; "" after two failures.
     */
    fun rootOemFromNDK(): String {
        return try {
            getOE()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getOE()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun getAvgDofinal(
        avg: Int,
        context: Context,
        input: Int,
    ): Boolean

    /**
     * The three arguments go unchanged to native code on both attempts, and a double failure
     * returns false.
     */
    fun avgDofinal(
        avg: Int,
        context: Context,
        input: Int,
    ): Boolean {
        return try {
            getAvgDofinal(avg, context, input)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAvgDofinal(avg, context, input)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                false
            }
        }
    }

    private external fun getSP(): Array<String>
    /**
     * Returns emptyArray() after two failures, so a caller looping over the result sees no
     * entries.
     */
    fun suPaths(): Array<String> {
        return try {
            getSP()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getSP()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                emptyArray()
            }
        }
    }

    /**
     * isSIPrt and isSApp are public externals with no wrapper.
     */
    external fun isSIPrt(): Boolean

    external fun isSApp(context: Context): Boolean

    private external fun getM1Str(): Array<String>
    /**
     * Returns an empty array after two failures, like suPaths.
     */
    fun m1Str(): Array<String> {
        return try {
            getM1Str()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getM1Str()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                emptyArray()
            }
        }
    }

    private external fun getM2Str(): String
    /**
     * m2Str and m3Str wrap getM2Str and getM3Str and return "" after two failures.
     */
    fun m2Str(): String {
        return try {
            getM2Str()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getM2Str()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun getM3Str(): String
    fun m3Str(): String {
        return try {
            getM3Str()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getM3Str()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun getGKey(): Array<String>
    /**
     * Calls getGKey, whose name differs from this wrapper's; empty array after two failures.
     */
    fun crtArr(): Array<String> {
        return try {
            getGKey()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getGKey()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                emptyArray()
            }
        }
    }

    private external fun getARDBLA(): Array<String>
    /**
     * Wraps getARDBLA; empty array after two failures.
     */
    fun advanceRootDetectionBlockListedApps(): Array<String> {
        return try {
            getARDBLA()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getARDBLA()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                emptyArray()
            }
        }
    }

    private external fun getDOAES(): String

    /**
     * Returns null, not "", when both attempts fail. The nullable return type lets callers tell
     * that case apart from an empty native string.
     */
    fun getEncryptedAESKey(): String? {
        return try {
            getDOAES()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getDOAES()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                null
            }
        }
    }

    private external fun AESKey(): String

    private external fun getAesTransForm(): String

    private external fun getRSATransForm(): String

    /**
     * Returns null after two failures, like getEncryptedAESKey.
     */
    fun getAESKey(): String? {
        return try {
            AESKey()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                AESKey()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                null
            }
        }
    }

    /**
     * Unlike getAESKey, this and rSATransForm fall back to "" rather than null.
     */
    fun aesTransForm(): String {
        return try {
            getAesTransForm()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAesTransForm()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    fun rSATransForm(): String {
        return try {
            getRSATransForm()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getRSATransForm()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun setDOAES(encryptedAESKey: String?)

    /**
     * A null argument is passed on to setDOAES as a Java null; a double failure is only logged.
     */
    fun setEncryptedAESKey(encryptedAESKey: String?) {
        try {
            setDOAES(encryptedAESKey)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                setDOAES(encryptedAESKey)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    private external fun setAESKeyToNdk(encryptedAESKey: String?)

    /**
     * Sends its argument to setAESKeyToNdk, a different native function from the setDOAES used by
     * setEncryptedAESKey; a double failure is only logged.
     */
    fun setAESKey(encryptedAESKey: String?) {
        try {
            setAESKeyToNdk(encryptedAESKey)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                setAESKeyToNdk(encryptedAESKey)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
            }
        }
    }

    /**
     * getRSAPubKey and getRSAPvtKey wrap getRSAPu and getRSAPr and return "" after two failures.
     */
    fun getRSAPubKey(): String {
        return try {
            getRSAPu()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getRSAPu()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    fun getRSAPvtKey(): String {
        return try {
            getRSAPr()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getRSAPr()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun getRSAPu(): String

    private external fun getRSAPr(): String

    private external fun getGRPu(): ByteArray

    private external fun getAspECPu(): ByteArray

    private external fun getAspRAPub(): ByteArray

    private external fun getnoxPub(): ByteArray

    /**
     * Returns an empty ByteArray after two failures. This method and the next three share that
     * fallback, so a caller sees length 0 in that case.
     */
    fun googleRootPublicKey(): ByteArray {
        return try {
            getGRPu()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getGRPu()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ByteArray(0)
            }
        }
    }

    fun aospRootECPublicKey(): ByteArray {
        return try {
            getAspECPu()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAspECPu()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ByteArray(0)
            }
        }
    }

    fun aospRootRSAPublicKey(): ByteArray {
        return try {
            getAspRAPub()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAspRAPub()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ByteArray(0)
            }
        }
    }

    fun knoxSakv2RootPublicKey(): ByteArray {
        return try {
            getnoxPub()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getnoxPub()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ByteArray(0)
            }
        }
    }

    /**
     * Wraps getUAL, declared below; empty array after two failures.
     */
    fun knownUnsecuredAppsPackages(): Array<String> {
        return try {
            getUAL()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getUAL()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                emptyArray()
            }
        }
    }

    private external fun getUAL(): Array<String>

    /**
     * getNavigationPlayStoreUrl and getStatusUrl each wrap one native function and return "" after
     * two failures.
     */
    fun getNavigationPlayStoreUrl(): String {
        return try {
            navigationPlayStoreUrl()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                navigationPlayStoreUrl()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun navigationPlayStoreUrl(): String

    private external fun statusUrl(): String

    fun getStatusUrl(): String {
        return try {
            statusUrl()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                statusUrl()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun analyticsState(): String

    /**
     * Falls back to "not found" rather than "" after two failures.
     */
    fun getAnalyticsState(): String {
        return try {
            analyticsState()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                analyticsState()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                "not found"
            }
        }
    }

    private external fun dotTextFileHash(): String

    /**
     * The fallback after two failures is the string "matched".
     */
    fun getDotTextFileHash(): String {
        return try {
            dotTextFileHash()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                dotTextFileHash()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                "matched"
            }
        }
    }

    /**
     * Calls the private external getPath; "" after two failures.
     */
    fun getDir(): String {
        try {
            return this.getPath()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return this.getPath()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    private external fun getPath(): String
    private external fun gpocketPname(): String

    /**
     * Wraps gpocketPname; "" after two failures.
     */
    fun pocketPname(): String {
        return try {
            gpocketPname()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                gpocketPname()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun gwhitelistSOverlayActivity1(): String

    private external fun gwhitelistSOverlayActivity2(): String

    /**
     * whitelistSOverlayActivity1 and whitelistSOverlayActivity2 each wrap their own native
     * function and return "" after two failures.
     */
    fun whitelistSOverlayActivity1(): String {
        return try {
            gwhitelistSOverlayActivity1()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                gwhitelistSOverlayActivity1()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    fun whitelistSOverlayActivity2(): String {
        return try {
            gwhitelistSOverlayActivity2()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                gwhitelistSOverlayActivity2()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun logs(): String

    /**
     * LogSession.update(null) runs only before the first logs() call. If that call fails to link,
     * the retry after reloadLib skips the update.
     */
    fun logMessage(str: String): String {
        return try {
            LogSession.update(null)
            logs()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                logs()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun serverLog(): String

    /**
     * Wraps serverLog; "" after two failures.
     */
    fun printServerLog(): String {
        return try {
            serverLog()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                serverLog()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * The key goes to getSyNtv unchanged on both attempts, and "" is returned after two failures.
     */
    fun systemPropertyNative(key: String): String {
        try {
            return getSyNtv(key)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getSyNtv(key)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                return ""
            }
        }
    }

    private external fun getSyNtv(key: String): String

    /**
     * getStrF1 and getfileNameEnd wrap strF1 and fileEnd and return "" after two failures.
     */
    fun getStrF1(): String {
        return try {
            strF1()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                strF1()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun strF1(): String

    private external fun fileEnd(): String

    fun getfileNameEnd(): String {
        return try {
            fileEnd()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                fileEnd()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    private external fun getSharedJWT(): String

    /**
     * Calls getSharedJWT; "" after two failures.
     */
    fun shredJWT(): String {
        return try {
            getSharedJWT()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getSharedJWT()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

    /**
     * Native accessors with no wrapper; they do not touch the private sessionToken field.
     */
    external fun getSessionToken(): String

    external fun setSessionToken(sessionToken: String)

    /**
     * Returns false after two failures, so a native false and a link failure look the same to
     * callers.
     */
    fun isMagiskMountPathIdentify(): Boolean {
        return try {
            iMP()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                iMP()
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                false
            }
        }
    }

    private external fun iMP(): Boolean

    private external fun getAI007(context: Context): Any

    /**
     * The native result is Any, but after two failures it is the String "", so callers need a
     * runtime type check, as with str498.
     */
    fun appInteg007(context: Context): Any {
        return try {
            getAI007(context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAI007(context)
            } catch (e1: UnsatisfiedLinkError) {
                AppLogger.error(TAG, e1.toString())
                ""
            }
        }
    }

}
