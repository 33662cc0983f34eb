package repository

import app.fusedlocation.ConfigMapper
import app.storage.SettingsStore
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/** The device's global addresses from the provider, obfuscated through the resolver's obfuscators. */
class DevicePublicIpRepository(
    private val configRepository: SettingsStore,
    private val deviceIpResolver: ConfigMapper,
    private val publicIpProvider: () -> List<InetAddress>,
) {
    /**
     * Loopback, link-local and site-local (private-range) addresses are dropped before mapping.
     */
    fun publicIps(): List<String> = publicIpProvider()
        .filter { !it.isLoopbackAddress && !it.isLinkLocalAddress && !it.isSiteLocalAddress }
        .mapNotNull {
            // An address of neither family maps to null and is left out.
            when (it) {
                is Inet4Address -> deviceIpResolver.ipv4Obfuscator.obfuscate(it)
                is Inet6Address -> deviceIpResolver.ipv6Obfuscator.obfuscate(it)
                else -> null
            }
        }
}
