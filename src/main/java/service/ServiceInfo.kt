package service

/** What the app tells the protection SDK about itself: identity, licence credentials and version. */
class ServiceInfo {
    var packageName: String? = null
    var appName: String? = null
    var channelLicenseKey: String? = null
    /**
     * The ids default to 0, while the strings default to null.
     */
    var clientId: Int = 0
    var channelId: Int = 0
    var password: String? = null
    var mainAppVersionCode: String? = null
    var appVersionName: String? = null
}
