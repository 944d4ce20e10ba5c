/* The last server the tile may connect to, as PlatformUtils.getStoredConfig reads it. */
package app.vpn

class ProfileConfig(
    @JvmField val remark: String,
    @JvmField val configLink: String,
    @JvmField val isPremium: Boolean,
    @JvmField val bypassSubnets: List<String>,
)
