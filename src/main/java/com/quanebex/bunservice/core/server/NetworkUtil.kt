package com.quanebex.bunservice.core.server

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.util.Collections

object NetworkUtil {

    /**
     * Returns the first IPv4 address of an up, non-loopback interface of the device.
     * Falls back to "0.0.0.0" if none found.
     */
    val localIpAddress: String
        get() {
            try {
                val ifaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                    .filter { iface -> iface.isUp && !iface.isLoopback }
                val addrs = ifaces.flatMap { iface -> Collections.list(iface.inetAddresses) }
                // Only IPv4 addresses qualify; the first match in interface enumeration order is
                // returned.
                val addr = addrs.filterIsInstance<Inet4Address>().firstOrNull()
                addr?.hostAddress?.let { return it }
            } catch (_: Exception) {
                // ignore and use fallback
            }
            return "0.0.0.0"
        }

    /**
     * Checks if the given port is available (not already in use).
     */
    fun isPortAvailable(port: Int): Boolean = runCatching {
        // Binding succeeds only on a free port; use closes the socket at once, and any failure
        // yields false.
        ServerSocket(port).use { it.reuseAddress = true }
        true
    }.getOrDefault(false)
}
