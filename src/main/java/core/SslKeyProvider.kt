package core

import klo.yui.bnm.NativeInteractor

/** Gives the SDK's SSL pinning key, which its native library holds. */
class SslKeyProvider private constructor() {
    fun sslKey(): String = NativeInteractor.strSSL()

    companion object {
        private val instance = SslKeyProvider()

        // Never returns null despite the nullable type; the one instance is made when the class
        // loads.
        fun getInstance(): SslKeyProvider? = instance
    }
}
