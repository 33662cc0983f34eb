package ipobfuscation

import java.net.Inet4Address
import java.net.Inet6Address

/** Keeps an IPv4 address's /24 network: the last byte becomes 0. */
class Ipv4Obfuscator {
    fun obfuscate(address: Inet4Address): String =
        address.address.let { "${it[0].toInt() and 255}.${it[1].toInt() and 255}.${it[2].toInt() and 255}.0" }
}

/** Keeps an IPv6 address's /64 network. */
class Ipv6Obfuscator {
    fun obfuscate(address: Inet6Address): String =
        address.address.toList().chunked(2).take(4)
            .joinToString(":") { Integer.toHexString(((it[0].toInt() and 255) shl 8) or (it[1].toInt() and 255)) } + "::"
}
