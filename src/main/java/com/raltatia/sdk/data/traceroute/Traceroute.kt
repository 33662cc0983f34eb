package com.raltatia.sdk.data.traceroute

import java.net.InetAddress

/** Probes a host with growing hop limits: each hop limit and whether the host answered within it. */
class Traceroute {
    fun trace(host: String, maxHops: Int, timeoutMs: Int): List<Pair<Int, Boolean>> {
        val address = InetAddress.getByName(host)
        val hops = ArrayList<Pair<Int, Boolean>>()
        for (ttl in 1..maxHops) {
            val reached = address.isReachable(null, ttl, timeoutMs)
            hops.add(ttl to reached)
            if (reached) break
        }
        return hops
    }
}
