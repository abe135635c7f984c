/*
 * Decides whether a WebView page with an SSL error may keep loading by repeating the request
 * through OkHttp with a certificate read from the app's assets. checkServerCA opens the named
 * asset, and setCertificates loads it into an in-memory key store, builds a TLS socket factory
 * that trusts only those certificates, and installs a host name check. The request runs
 * asynchronously: any response calls proceed() on the handler, and any failure calls cancel(). If
 * no client or URL is available, no request is sent and the handler is left untouched.
 */
package com.dz.common

import android.content.Context
import android.webkit.SslErrorHandler
import com.velvono.util.LogUtils.DEBUG
import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 校验网页地址自签名证书
 */
object CheckCAUtils {

    const val TAG = "CheckCAUtils"

    /**
     * 验证主机名
     */
    private fun hostNameVerifier(client: OkHttpClient.Builder) {

        DEBUG.d(TAG, "执行=hostNameVerifier()")

        // Accepts the connection only when a CN in the leaf certificate's subject equals the
        // requested host, ignoring case; every other path ends in false.
        client.hostnameVerifier { hostName, session ->
            val host = session.peerHost

            DEBUG.d(TAG, "执行=服务器返回域名 peerHost:" + host + ", 主机名：" + hostName)

            try {
                val principalList = session.peerCertificates
                // The first peer certificate is the server's own; an empty chain or a non-X.509
                // entry skips straight to the false result.
                val certificate509 = principalList.firstOrNull() as? X509Certificate
                if (certificate509 != null) {
                    val subjectX509Principal = certificate509.subjectX500Principal
                    val name = subjectX509Principal.name

                    DEBUG.d(TAG, "执行=subjectX509Principal.name=" + name)

                    // For example, "CN=example.com,O=Org" splits into "CN=example.com" and
                    // "O=Org", and substring(3) of the first gives "example.com".
                    val names = name.split(",")
                    for (info in names) {

                        val hostInfo = info.trim()
                        if (hostInfo.startsWith("CN=", ignoreCase = true)) {
                            val commonName = hostInfo.substring(3).trim()
                            if (commonName.equals(hostName, ignoreCase = true)) {

                                DEBUG.d(TAG, "执行=hostNameVerifier()=return true")

                                return@hostnameVerifier true
                            }
                        }

                    }
                }
            } catch (e: SSLPeerUnverifiedException) {

                DEBUG.d(TAG, "执行=hostNameVerifier()=异常=>>" + e)

                e.printStackTrace()
            }

            DEBUG.d(TAG, "==主机名校验失败==")

            return@hostnameVerifier false
        }
    }

    /**
     * 设置自签名证书
     */
    private fun setCertificates(
        client: OkHttpClient.Builder,
        vararg inputStreams: InputStream
    ): OkHttpClient.Builder? {

        DEBUG.d(TAG, "执行=1=>>setCertificates()")


        val certificateFactory = CertificateFactory.getInstance("X.509")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with null creates an empty key store, which must happen before entries can be
        // added.
        keyStore.load(null)

        inputStreams.forEachIndexed { index, inputStream ->
            val certificateEntry = certificateFactory.generateCertificate(inputStream)
            // Each certificate gets its index as its alias ("0", "1", …), so aliases stay unique;
            // a parse failure propagates before the stream is closed.
            keyStore.setCertificateEntry(index.toString(), certificateEntry)
            try {
                inputStream.close()
            } catch (e: IOException) {
                DEBUG.d(TAG, "==异常==setCertificates()")
                e.printStackTrace()
            }
        }


        DEBUG.d(TAG, "执行=2=>>setCertificates()")


        val sslContext = SSLContext.getInstance("TLS")
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())

        // Only the asset certificates are trusted, so a server chain that does not lead to one of
        // them fails the handshake.
        trustManagerFactory.init(keyStore)
        sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())

        val ssl = sslContext.socketFactory
        val trustManagers = trustManagerFactory.trustManagers



        // OkHttp's sslSocketFactory needs exactly one X509TrustManager; otherwise null comes back
        // and checkServerCA sends no request.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {

            DEBUG.d(TAG, "==异常=111==setCertificates()")

            return null
        }


        DEBUG.d(TAG, "执行=3=>>setCertificates()")


        client.sslSocketFactory(ssl, trustManagers[0] as X509TrustManager)
        hostNameVerifier(client)


        return client
    }

    /**
     * 检查自签名证书
     * url 网页地址
     * handler 继续使用自签名证书加载页面
     * caName 证书名字
     * context
     */
    @Throws(
        KeyManagementException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    fun checkServerCA(handler: SslErrorHandler?, url: String?, context: Context?, caName: String) {

        var client: OkHttpClient.Builder? = null
        try {

            // A null context makes the stream, and then the client, null.
            val inputStream: InputStream? = context?.assets?.open(caName)

            DEBUG.d(TAG, "执行==>>url=" + url + ", caName=" + caName)

            client = inputStream?.let { setCertificates(OkHttpClient.Builder(), it) }

        } catch (e: IOException) {
            e.printStackTrace()
            // When the asset cannot be opened, a default builder is used, with the system trust
            // store and OkHttp's default host name check.
            client = OkHttpClient.Builder()
        }



        // This return comes after the client setup, so a null URL leaves the handler untouched.
        if (url == null) {
            return
        }

        val request: Request = Request.Builder()
            .url(url)
            .build()
        // A null builder gives a null call, so nothing is enqueued and neither callback runs.
        val call: Call? = client?.build()?.newCall(request)
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                DEBUG.d(TAG, "=自签名证书校验结果=error=$e")

                //校验不通过取消加载
                handler?.cancel()
            }

            // Reaching here means the TLS handshake and host check passed, so any status code, 404
            // included, leads to proceed().
            override fun onResponse(call: Call, response: Response) {
                DEBUG.d(TAG, "=自签名证书校验结果=response=" + response.code)

                //校验通过继续加载
                handler?.proceed()
            }

        })
    }
}
