/*
 * Builds TLS SSLContext objects, returning null after logging any exception. createSSLContext
 * loads a keystore from a stream using a password derived from two Base64 inputs by AES
 * decryption. It uses that one keystore for both client keys and trusted certificates.
 * createSSLContextFromCER builds an in-memory keystore that trusts only the given certificate and
 * holds no client keys.
 */
package com.velvono.util

import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class SSL {

    companion object {

        private fun generateRs2(pwdSrc: String, key1: String, key2: String) {
            val rs2 = EncryptUtil.stringToBase64(EncryptUtil.encryptByAes(pwdSrc, key1, key2))
            LogUtils.DEBUG.e("csci_pfx", "rs2=$rs2")
        }

        /**
         * Decodes the first input and uses its first and last 16 characters as the AES parameters
         * for decrypting the decoded second input, keeping at most pwdLength characters; e.g. a
         * 20-character result with pwdLength 8 gives its first 8, while a 5-character result is
         * kept whole.
         */
        private fun getCharArray(randomString: String, randomString2: String, pwdLength: Int = 8): CharArray {
            val rs1Str = EncryptUtil.base64ToString(randomString)
            val key1 = rs1Str.substring(0, 16)
            val key2 = rs1Str.substring(rs1Str.length - 16)
            val rs2Src = EncryptUtil.decryptByAes(EncryptUtil.base64ToString(randomString2), key1, key2)
            return if (rs2Src.length >= pwdLength) {
                rs2Src.substring(0, pwdLength).toCharArray()
            } else {
                rs2Src.toCharArray()
            }
        }

        //create SSLContext
        fun createSSLContext(
            keyStoreType: String = "PKCS12",
            input: InputStream?,
            randomStr: String,
            randomStr2: String,
            length: Int = 8
        ): SSLContext? {
            try {
                //create KeyStore object specifying the PKCS12 encoding
                val ks = KeyStore.getInstance(keyStoreType)  //PFX->PKCS12
                val rs2 = getCharArray(randomStr, randomStr2, length)
                // A null stream yields an empty keystore, and the same password also unlocks the
                // private keys below.
                ks.load(input, rs2)  //must do load even null stream passed  //store password
                val KMFalgorithm = KeyManagerFactory.getDefaultAlgorithm()
                val keyManagerFactory = KeyManagerFactory.getInstance(KMFalgorithm)
                keyManagerFactory.init(ks, rs2)  //key store password
                val keyManagers = keyManagerFactory.keyManagers
                val trustManagerFactory = TrustManagerFactory.getInstance(KMFalgorithm)
                trustManagerFactory.init(ks)  //public key
                val trustManagers = trustManagerFactory.trustManagers
                val sslContext = SSLContext.getInstance("TLSv1.2")
                // init sslcontext with the key manager and trust manager factories
                // the random nuber generator is not needed
                sslContext.init(keyManagers, trustManagers, null)  //setup SSL factory acc sslcontext
                return sslContext
            } catch (ex: Exception) {
                LogUtils.DEBUG.e("csci_pfx", "ex1=$ex")
                ex.printStackTrace()
                // Callers get null instead of an exception and must handle it.
                return null
            }
        }

        fun createSSLContextFromCER(certificate: X509Certificate?): SSLContext? {
            try {
                val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
                keyStore.load(null)
                // The alias only has to be unique in this fresh store, so the store's hash code
                // serves.
                keyStore.setCertificateEntry(keyStore.hashCode().toString(), certificate)
                val sslContext = SSLContext.getInstance("TLS")
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                tmf.init(keyStore)
                // No key managers are set, so this context presents no client certificate.
                sslContext.init(null, tmf.trustManagers, SecureRandom())
                return sslContext
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
