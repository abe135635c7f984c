/*
 * Probes two prioritized groups of servers by opening a TCP socket to each server on its own
 * thread. It then hands the reachable server with the lowest connect time to the registered
 * callback once. checkHosts resets the result lists and starts one ServerChecker per group. Each
 * probe result is appended under the HostManager lock and schedules a main-looper message 30 ms
 * later, whose handling runs checkResult. Because checkResult re-examines the lists after each
 * result, a server can be chosen before all probes finish, and only the callback set at that
 * moment receives it.
 */
package com.velvono.http

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.velvono.common.TCallback

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object HostManager : Handler.Callback {

    /**
     * With this object as callback, every delayed message sent from a probe thread ends in
     * checkResult on the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper(), this)

    private val mFirstServerList: MutableList<Server> = mutableListOf() //第一批服务器列表
    private val mSecondServerList: MutableList<Server> = mutableListOf() //第二批服务器列表

    private var mFirstTag: String? = "First" //第一批服务器标签
    private var mSecondTag: String? = "Second" //第二批服务器标签

    private var mFirstCount = 0 //第一批服务器数量
    private var mSecondCount = 0 //第二批服务器数量

    /**
     * Set on the first report; checkHosts does not clear it, so after that no later checkResult
     * passes another server.
     */
    private var isInvokedFirst = false //是否已经回调第一优先级服务器

    private var mFirstServerCallback: TCallback<Server>? = null //第一优先级服务器回调

    private var isFinishFirstChecker = false //是否执行完第一批服务器检测
    private var isFinishSecondChecker = false //是否执行完第二批服务器检测


    private fun checkHostImpl(name: String, servers: List<Server>, targetServers: MutableList<Server>) {
        ServerChecker(name, servers,
            object : TCallback<Server> {
                override fun nextStep(server: Server?, resultCode: Int, msg: String) {
                    // Probe threads append concurrently, so the add holds the HostManager monitor,
                    // the same lock checkResult takes. Failed probes are added too, with isEnabled
                    // false, so the list size counts finished probes.
                    synchronized(this@HostManager) { targetServers.add(server!!) }
                    // handleMessage ignores message content. By the time the delayed message runs,
                    // other probes may also have finished, so one evaluation can see several
                    // results.
                    mHandler.sendMessageDelayed(Message.obtain(), 30L)
                }
            }
        ).checkServers()
    }

    @Synchronized
    private fun checkResult() {
        if (mFirstServerList.isNotEmpty() || mSecondServerList.isNotEmpty()) {
            if (!isInvokedFirst) {
                var server: Server? = null
                if (mFirstServerList.isNotEmpty() && mSecondServerList.isNotEmpty()) {
                    mFirstServerList.let {
                        mSecondServerList.let {
                            if (mFirstServerList.size > 1) {
                                mFirstServerList.sortBy { it.delayTime }
                            }
                            if (mSecondServerList.size > 1) {
                                mSecondServerList.sortBy { it.delayTime }
                            }
                            server = mFirstServerList[0]
                            val server1: Server = mSecondServerList[0]
                            // Failed servers carry 5000 ms and sort last. Example: first best 120
                            // ms and second best 80 ms picks the second group's server, while a
                            // tie at 80 keeps the first group's.
                            if (server!!.delayTime > server1.delayTime || server!!.delayTime == -1L) {
                                server = server1
                            }
                        }
                    }
                } else {
                    // With one list empty its first reachable element is taken unsorted, i.e.
                    // whichever reachable probe finished first.
                    server = when {
                        mFirstServerList.isNotEmpty() -> {
                            mFirstServerList.firstOrNull { it.isEnabled }
                        }
                        mSecondServerList.isNotEmpty() -> {
                            mSecondServerList.firstOrNull { it.isEnabled }
                        }
                        else -> {
                            null
                        }
                    }
                }
                // A chosen server that failed its probe is dropped here, for example when both
                // heads sit at 5000 ms after failing. Nothing is reported then, and a later result
                // can still trigger selection.
                server?.takeIf { it.isEnabled }?.let {
                    isInvokedFirst = true
                    //在这里回调选中的服务器
                    mFirstServerCallback?.nextStep(it, 0, "success")
                }
            }
        }

        // Every probe adds exactly one entry, so a list size equal to the group count means all of
        // that group's probes returned. A group of count 0 never sets its flag.
        if (!isFinishFirstChecker && mFirstCount == mFirstServerList.size && mFirstCount != 0) {
            isFinishFirstChecker = true
        }

        if (!isFinishSecondChecker && mSecondCount == mSecondServerList.size && mSecondCount != 0) {
            isFinishSecondChecker = true
        }
    }

    /**
     * 检测默认两批次的服务器接口是否可连接
     */
    fun checkHosts() {
        val firstServerList: List<Server> = arrayListOf(Server("10.10.11.82", 8080, "服务器1"), Server("10.10.11.67", 6002, "服务器2"))
        val secondServerList: List<Server> = arrayListOf(
            Server("10.10.11.82", 8080, "香港服务器1"),
            Server("10.10.11.67", 6002, "香港服务器2")
        )
        checkHosts("深圳", firstServerList, "香港", secondServerList)
    }

    /**
     * 检测两批次的服务器接口是否可连接
     * @param firstServerList 服务器第一优先级组
     * @param firstTag 服务器第一优先级组标签
     * @param secondServerList 服务器第二优先级组
     * @param secondTag 服务器第二优先级组标签
     * notice: 一个批次只支持检测一次，第二次调用checkHosts, 服务器列表将会清空
     */
    fun checkHosts(
            firstTag: String? = "First", firstServerList: List<Server>,
            secondTag: String? = "",
            secondServerList: List<Server>,
    ) {
        // Results from any earlier call are discarded before new probes start.
        mFirstServerList.clear()
        mSecondServerList.clear()

        mFirstTag = firstTag
        mSecondTag = secondTag

        // Recorded before probing so checkResult can compare them with the list sizes.
        mFirstCount = firstServerList.size
        mSecondCount = secondServerList.size

        // Null tags fall back to First and Second only for thread names; the stored tags keep the
        // null.
        checkHostImpl(firstTag ?: "First", firstServerList, mFirstServerList)
        checkHostImpl(secondTag ?: "Second", secondServerList, mSecondServerList)
    }

    /**
     * Returning true marks the message handled; any message triggers a re-evaluation.
     */
    override fun handleMessage(msg: Message): Boolean {
        checkResult()
        return true
    }

    /**
     * 设置第一批服务器的回调
     */
    fun setResultCallback(callback: TCallback<Server>?) {
        this.mFirstServerCallback = callback
    }

    class ServerChecker(var checker: String, private val servers: List<Server>, val callback: TCallback<Server>?) {
        private fun checkServersImpl(server: Server, position: Int) {
            val name = Thread.currentThread().name
            val s = """[${server.name}, ${server.ip}, ${server.port}]"""
            val socket = Socket()
            try {
                try {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Blocks this probe thread for up to 5000 ms. The elapsed wall time becomes
                    // delayTime, so a server reached in 35 ms gets 35.
                    socket.connect(InetSocketAddress(server.ip, server.port), 5000) //连接超时5秒
                    val executeTime = System.currentTimeMillis() - currentTimeMillis
                    server.delayTime = executeTime
                    server.isEnabled = true
                    // Locks this ServerChecker, so its own probe threads call back one at a time.
                    synchronized(this) {
                        // The server's index in its group is passed as resultCode.
                        callback?.nextStep(server, position, "connect success")
                    }
                    "当前线程=$name 连接指定地址成功$s，耗时：${server.delayTime}ms"
                } catch (e: Exception) {
                    server.isEnabled = false
                    // Setting the timeout value makes a failed server sort no earlier than any
                    // reachable one.
                    server.delayTime = 5000
                    synchronized(this) { callback?.nextStep(server, position, "connect failed") }
                    Log.e("HostManager", "当前线程=$name 连接指定地址失败$s：$e")
                }
            } finally {
                // The socket is closed whether or not connect succeeded, and a close error is only
                // logged.
                try {
                    socket.close()
                } catch (e: IOException) {
                    Log.e("HostManager", "当前线程=$name 关闭当前Socket失败$s：$e")
                }
            }
        }

        fun checkServers() {
            // Starts one named thread per server and returns at once, so results arrive
            // asynchronously through the callback.
            servers.forEachIndexed { index, server ->
                Thread({ checkServersImpl(server, index) }, "$checker: thread-host$index")
                    .start()
            }
        }
    }

    /**
     * Probes write delayTime and isEnabled on the caller's own instances; delayTime is -1 until a
     * probe sets it.
     */
    class Server(
        var ip: String,
        var port: Int,
        var name: String? = "Server",
        var delayTime: Long = -1,
        var isEnabled: Boolean = true
    )
}
