package event

/** Something that happened in the SDK's native layer, as its log records it. */
class NativeEvent private constructor(private val name: String, private val time: Long) {
    override fun toString() = "$name at $time"

    companion object {
        /** The native libraries could not be loaded. */
        fun loadFailure() = NativeEvent("native libraries not loaded", System.currentTimeMillis())
    }
}
