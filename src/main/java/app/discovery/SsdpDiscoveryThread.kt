/*
 * Runs one full discovery pass for DeviceDiscoveryManager on its own thread, writing into the
 * owner's shared queues and device lists and reading its searchType, localIp and stopped flag. The
 * run method resets all of those collections, seeds foundDevices with five demo models and re-adds
 * saved devices. It then starts NSD discovery before the SSDP exchange, so both searches run at
 * the same time. SSDP replies are sorted by device type into renderers, servers or Disklavier
 * search tasks, and the IP lists they fill decide which mDNS hosts are later turned into renderer
 * description URLs. The pass ends by setting owner.idle and calling owner.dispatchTasks.
 */
package app.discovery

import android.content.Context
import android.net.nsd.NsdManager
import app.oblanex.CompatHelper
import app.parser.ResponseParser
import app.reporting.LocationPrefs
import app.rooms.ServiceInfo2
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketException
import java.net.UnknownHostException

/**
 * Performs the multi-phase device discovery sequence on a background thread.
 *
 * Phase 1: Re-adds previously saved renderers and servers.
 * Phase 2: Starts NSD (DNS-SD) discovery for `_http._tcp.` services.
 * Phase 3: Sends SSDP M-SEARCH multicast packets and collects replies for up to 2 seconds.
 * Phase 4: Waits up to 5 seconds for DNS-SD resolution to finish, then queues the renderer
 *          description URL of each mDNS host that was not already answered via SSDP.
 *
 * @param owner         Back-reference to the owning [DeviceDiscoveryManager] for state access.
 * @param rescan        Only written to the log when discovery starts.
 */
internal class SsdpDiscoveryThread(
    private val owner: DeviceDiscoveryManager,
    private val rescan: Boolean
) : Thread() {
    override fun run() {
        LocationPrefs.checkMessage("startSSDP " + this.rescan)
        owner.rendererQueue.clear()
        owner.foundDevices.clear()
        owner.incompleteDevices.clear()

        // The five demo entries (models 0 to 4) are added on every run, because foundDevices was
        // cleared just above.
        var dev = DeviceInfo()
        dev.setDemoModel(0)
        owner.foundDevices.add(dev)
        dev = DeviceInfo()
        dev.setDemoModel(1)
        owner.foundDevices.add(dev)
        dev = DeviceInfo()
        dev.setDemoModel(2)
        owner.foundDevices.add(dev)
        dev = DeviceInfo()
        dev.setDemoModel(3)
        owner.foundDevices.add(dev)
        dev = DeviceInfo()
        dev.setDemoModel(4)
        owner.foundDevices.add(dev)

        owner.serverQueue.clear()
        owner.cacheDevices.clear()
        owner.pendingDevices.clear()
        owner.knownDevices.clear()
        run {
            val sdt = owner.searchType
            val sender = owner.sender
            val activity = owner.context

            // 1. 前回見つけたデバイスのリストを読み込む
            if (sdt == 0 || sdt == 2) {
                val gateway = CompatHelper.getGatewayAddress(activity)
                val renderers = sender.loadRenderers(0, gateway)
                if (renderers != null) {

                    // 1.1 現在の場所に登録された機器と一致するレンダラーを追加する
                    val src_id = LocationPrefs.getCurrentLocationId(activity)
                    if (src_id != null) {
                        // Room entries that are null, have a version other than 0, or have no url
                        // are skipped; the rest are matched against each saved renderer's udn.
                        val rooms = ResponseParser.loadRooms(activity, src_id) as ArrayList<ServiceInfo2?>
                        val ri = rooms.iterator()
                        while (ri.hasNext()) {
                            val ds = ri.next() ?: continue
                            if (ds.version != 0) continue
                            val url = ds.url
                            if (url == null) continue
                            for (j in 0 until renderers.size) {
                                val d = renderers[j] as DeviceInfo
                                val base = d.baseUrl
                                // A renderer that matchYxcDevice recognises by IP and udn is not
                                // added here.
                                if (url == d.udn && !owner.matchYxcDevice(d.ipAddress, d.udn)) {
                                    owner.addRenderer(1, base)
                                }
                            }
                        }
                    }

                    // 1.2 保存済みのレンダラーを追加する
                    for (j in 0 until renderers.size) {
                        val d = renderers[j] as DeviceInfo
                        val base = d.baseUrl
                        if (!owner.matchYxcDevice(d.ipAddress, d.udn)) {
                            owner.addRenderer(1, base)
                        }
                    }
                }
            }

            // 2. 前回見つけたデバイスのリストを読み込む
            if (sdt == 1 || sdt == 2) {
                val gateway = CompatHelper.getGatewayAddress(activity)
                val servers = sender.loadRenderers(1, gateway)
                if (servers != null) {
                    for (j in 0 until servers.size) {
                        val d = servers[j] as DeviceInfo
                        val base = d.baseUrl
                        LocationPrefs.checkMessage("savedServer " + j + " " + d.baseUrl)
                        owner.addServer(base)
                    }
                }
            }
        }

        // DNS-SD検索
        val nsdManager = NsdDiscoveryManager()
        nsdManager.serviceType = "_http._tcp."
        nsdManager.context = owner.context
        val nsdService = owner.context.getSystemService(Context.NSD_SERVICE) as NsdManager
        nsdManager.nsdService = nsdService
        // These two lists are handed to nsdManager as pendingServices and foundHosts. The NSD
        // listener fills them, and phase 4 reads them back through nsdManager.
        val resolvedHosts: ArrayList<String?> = ArrayList<String?>()
        nsdManager.pendingServices = resolvedHosts
        val lastMdnsIp: ArrayList<String?> = ArrayList<String?>()
        nsdManager.foundHosts = lastMdnsIp
        nsdManager.discoveryListener = NsdDiscoveryListener(nsdManager)
        if (owner.searchType == 0 || owner.searchType == 2) {
            try {
                nsdManager.isDiscovering = true
                resolvedHosts.clear()
                lastMdnsIp.clear()
                nsdService.discoverServices(
                    "_http._tcp.", NsdManager.PROTOCOL_DNS_SD,
                    nsdManager.discoveryListener as NsdDiscoveryListener
                )
            } catch (e: Exception) {
            }
        }

        // sentTargets collects IPs of renderers that matchYxcDevice recognised, and lastSsdpIp
        // collects IPs of server and other non-renderer replies. Phase 4 skips mDNS hosts found in
        // either list.
        val sentTargets = ArrayList<String?>()
        val lastSsdpIp: ArrayList<String?> = ArrayList<String?>()
        // The !! throws if owner.localIp is not set before the thread starts.
        val localIp = owner.localIp!!

        val ssdp = SsdpSender()

        // 3. SSDPを開始する
        try {
            // Each socket step has its own try, so one failure does not skip the rest. If the
            // socket cannot be created it stays null, and the ?. calls and the receive step do
            // nothing.
            ssdp.socket = MulticastSocket()
        } catch (e: IOException) {
        }
        try {
            ssdp.socket?.setReuseAddress(true)
        } catch (e: SocketException) {
        }
        try {
            ssdp.socket?.setBroadcast(true)
        } catch (e: SocketException) {
        }

        try {
            ssdp.address = InetAddress.getByName("239.255.255.250")
        } catch (e: UnknownHostException) {
        }
        try {
            ssdp.socket?.setInterface(InetAddress.getByName(localIp))
        } catch (e: SocketException) {
        } catch (e: UnknownHostException) {
        }
        try {
            ssdp.socket?.joinGroup(ssdp.address)
        } catch (e: IOException) {
        }
        try {
            ssdp.socket?.setTimeToLive(4)
        } catch (e: IOException) {
        }
        try {
            // In java.net.MulticastSocket the argument is a disable flag, so true asks that
            // packets sent by this socket not be looped back locally.
            ssdp.socket?.setLoopbackMode(true)
        } catch (e: SocketException) {
        }

        // M-SEARCH送信(1回目)
        if (owner.searchType == 0 || owner.searchType == 2) {
            ssdp.sendSearch("MediaRenderer")
        }
        if (owner.searchType == 1 || owner.searchType == 2) {
            ssdp.sendSearch("MediaServer")
        }
        if (owner.searchType == 3) {
            ssdp.sendSearch("Disklavier")
        }

        val ssdpStartTime = System.currentTimeMillis()
        // elapsedTime is not touched during SSDP; it starts at 0 for the NSD wait in phase 4.
        var elapsedTime: Long = 0

        // 応答受信(250msecタイムアウトで最大2000msec)
        var elapsed: Long = 0
        var ssdpRetryNumber = 1
        while (elapsed < 2000) {
            val s = ssdp.socket
            // A fresh 1024-byte buffer is used per receive; a longer datagram is truncated to that
            // size.
            var packet: DatagramPacket? = DatagramPacket(ByteArray(1024), 1024)

            if (s != null) {
                try {
                    s.soTimeout = 250
                } catch (e: SocketException) {
                }
            }

            if (s != null) {
                try {
                    // A timeout after 250 ms arrives as an IOException, which sets packet to null
                    // so this pass only runs the retry and stop checks.
                    s.receive(packet)
                } catch (e: IOException) {
                    packet = null
                }
            }


            if (packet != null) {
                try {
                    val sr = SsdpResponse(packet)

                    // 応答を解析する
                    val nt = sr.deviceType
                    val ip = sr.ipAddress
                    if (nt != null && ip != null) {
                        // A MediaRenderer reply is used only when isYamahaRemote or hasModelName
                        // is set.
                        if ("MediaRenderer" == nt && (sr.isYamahaRemote || sr.hasModelName)) {
                            if (!owner.matchYxcDevice(sr.ipAddress, sr.uuid)) {
                                owner.addRenderer(0, sr.location)
                            } else {
                                if (!sentTargets.contains(ip)) {
                                    sentTargets.add(ip)
                                }
                            }
                        } else if ("MediaServer" == nt) {
                            owner.addServer(sr.location)
                            if (!lastSsdpIp.contains(ip)) {
                                lastSsdpIp.add(ip)
                            }
                        } else {
                            if ("Disklavier" == nt) {
                                val loc = sr.location
                                // At most 64 Disklavier locations are tracked. Each new one is
                                // posted to serverHandler as a SearchTask, and a repeated one is
                                // only logged.
                                if (loc != null && owner.knownDevices.size < 64) {
                                    if (!owner.knownDevices.contains(loc)) {
                                        owner.knownDevices.add(loc)

                                        val task = SearchTask(owner, loc, 1)
                                        owner.serverHandler.post(task)
                                    } else {
                                        LocationPrefs.checkMessage("Disklavier dupricated:" + loc)
                                    }
                                }
                            }
                            if (!lastSsdpIp.contains(ip)) {
                                lastSsdpIp.add(ip)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // パースエラーは無視して次のパケットへ
                }
            }

            // ミリ秒単位の経過時間
            val currentElapsed = System.currentTimeMillis() - ssdpStartTime

            // 250msec, 500msec, 750msec の各境界をまたいだ初回のみ再送
            if (ssdpRetryNumber < 4) {           // 再送は3回まで
                val boundary = ssdpRetryNumber * 250L  // 250, 500, 750
                if (elapsed <= boundary && currentElapsed > boundary) {

                    // 1回目：ローカルIPが無効なら中止する
                    if (ssdpRetryNumber == 1) {
                        val m = owner.localIp
                        // Before the first resend, the receive loop stops early if the local IP is
                        // missing or 0.0.0.0.
                        if (m == null || m == "0.0.0.0") {
                            break
                        }
                    }
                    if (owner.searchType == 0 || owner.searchType == 2) {
                        ssdp.sendSearch("MediaRenderer")
                    }
                    if (owner.searchType == 1 || owner.searchType == 2) {
                        ssdp.sendSearch("MediaServer")
                    }
                    ssdpRetryNumber++ // no of retry
                }
            }

            // STOP検出
            if (owner.stopped) {
                break
            }
            elapsed = currentElapsed
        }

        // SSDPの送受信はここまで
        ssdp.socket?.close()
        // The loop body runs once: the break at the end always leaves it, and the earlier break
        // skips phase 4 when searchType is neither 0 nor 2.
        while (true) {
            try {
                if (owner.searchType != 0 && owner.searchType != 2) {
                    break
                }
                val startTime = System.currentTimeMillis()
                var timeout: Long = 5000
                // Polls every 100 ms until NSD is no longer resolving and no services are pending,
                // or until 5000 ms have passed.
                while ((nsdManager.isResolving || (nsdManager.pendingServices as ArrayList<*>).size != 0) && elapsedTime < timeout) {
                    elapsedTime = System.currentTimeMillis() - startTime
                    val resolveFinished = !nsdManager.isResolving && (nsdManager.pendingServices as ArrayList<*>).size == 0
                    LocationPrefs.checkWarningMessage("DNS ResolveFinish=" + resolveFinished + '/' + elapsedTime + "msec")
                    try {
                        sleep(100)
                    } catch (e: InterruptedException) {
                    }
                }
                nsdManager.isDiscovering = false
                // Errors from stopping discovery are ignored, which includes the case where
                // discovery never started.
                try {
                    (nsdManager.nsdService as NsdManager).stopServiceDiscovery(nsdManager.discoveryListener as NsdDiscoveryListener)
                } catch (e: Exception) {
                }
                // Each mDNS host not already answered by SSDP gets a description URL built on a
                // fixed port and path. That URL is skipped if the host is in sentTargets or the
                // URL is listed in owner.unresolvedNames; otherwise it is added as a renderer of
                // kind 2.
                for (host in nsdManager.foundHosts as ArrayList<String>) {
                    if (!lastSsdpIp.contains(host)) {
                        val url: String = "http://" + host + ":" + 49154 + "/MediaRenderer/desc.xml"
                        LocationPrefs.checkWarningMessage("MDNS MAKE_DESC_URL=" + url)
                        if (sentTargets.contains(host)) {
                            LocationPrefs.checkWarningMessage("MDNS SKIPPED_URL=" + url)
                            continue
                        }
                        if (!owner.unresolvedNames.contains(url)) {
                            owner.addRenderer(2, url)
                        } else {
                            LocationPrefs.checkWarningMessage("MDNS ERRORED_SKIPPED_URL=" + url)
                        }
                    } else {
                        LocationPrefs.checkWarningMessage("MDNS NOT_YAMAHA_RENDERER_IP=" + host)
                    }
                }
            } catch (e: Exception) {
            }
            break
        }
        // idle is set before dispatchTasks is called.
        owner.idle = true
        owner.dispatchTasks()
    }
}
