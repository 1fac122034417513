/*
 * Pings each server of each group in its own child coroutine and adds the servers that answer to
 * the shared servers list. It logs an event before each ping and another after each successful
 * ping. Once every child has finished, it logs a final test event and resumes the waiting
 * continuation with the collected list.
 */
package app.vpn

import android.os.Bundle
import analytics.EventLogger
import com.aa.bb.full.bean.FullVpn
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private class ServerPinger(
    private val continuation: CancellableContinuation<ArrayList<FullVpn>>,
    private val servers: ArrayList<FullVpn>,
    private val groupedServers: ArrayList<List<FullVpn>>
) {
    suspend fun ping() {
        // coroutineScope returns only after every launched ping has completed, so the resume below
        // sees all results.
        coroutineScope {
            groupedServers.forEach {
                it.forEach { v ->
                    launch {
                        val bundle = Bundle().apply { putString("rot", v.ip) }
                        EventLogger.logEvent("Full_linkPin", bundle)
                        val ip = v.ip
                        val i = try {
                            // Sends one packet with a two-second deadline, and reads the process
                            // output fully before the process is destroyed.
                            val output =
                                Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-w", "2", ip)).let { process ->
                                    process.inputStream.reader().use { it.readText() }.also { process.destroy() }
                                }
                            // For a summary such as "min/avg/max/mdev = 10.1/12.4/15.0/1.2 ms",
                            // the text from " = " splits into " = 10.1", "12.4", "15.0" and "1.2
                            // ms", so parts[1] rounds to 12.
                            if (output.contains("avg")) {
                                val start = output.indexOf(" = ")
                                val parts = output.substring(start).split("/")
                                parts[1].toFloat().roundToInt()
                            } else {
                                -1
                            }
                        } catch (e: Exception) {
                            -1
                        }
                        // -1 marks any failure, including a missing summary or a parse error, so
                        // only servers that answered are kept.
                        if (i != -1) {

                            servers.add(v)
                            Bundle().apply {
                                putString("rot", v.ip)
                                putString("duration", i.toString())
                            }.also {
                                EventLogger.logEvent("Full_linkPin2", it)
                            }
                        }

                    }
                }
            }

        }
        EventLogger.logEvent("Full_linkTest", null)
        continuation.resume(servers) { }
    }
}

/** Pings every server of the groups and resumes with those that answered. */
suspend fun VpnController.checkServers(
    continuation: CancellableContinuation<ArrayList<FullVpn>>,
    servers: ArrayList<FullVpn>,
    groupedServers: ArrayList<List<FullVpn>>
) = ServerPinger(continuation, servers, groupedServers).ping()
