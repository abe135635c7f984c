/*
 * Holds the app-wide UniformUserService and builds extra Retrofit clients. The cached service
 * wraps UniformUserApi's singleton. After AppManager's URLs change, updateUrl must run to reset
 * that singleton and rewrap it. Until then, apiService and getApiService keep returning a service
 * bound to the old base URL. getRetrofit instead builds an independent client, whose
 * LoggingInterceptor logs each request and buffers the full response body before handing back an
 * equivalent response.
 */
package com.dz.app.main.service.remote

import com.velvono.util.LogUtils
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    /**
     * Built once from UniformUserApi.getInstance() when the object first loads. Only updateUrl
     * replaces it, and both accessors at the bottom return it.
     */
    private var service = UniformUserService(UniformUserApi.getInstance())

    // 打印拦截器
    private fun getOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .addInterceptor(LoggingInterceptor()).build()
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit. url must be a valid base URL ending in a
     * slash, or Retrofit.Builder rejects it.
     */
    fun getRetrofit(url: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(getOkHttpClient())
            .build()
    }

    /**
     * Order matters: UniformUserApi.updateUrl clears its cached instance first, so the getInstance
     * call that follows builds a fresh API against the new base URL.
     */
    fun updateUrl() {
        UniformUserApi.updateUrl()
        this.service = UniformUserService(UniformUserApi.getInstance())
    }

    /**
     * Returns a one-off service that is not cached. timeOut goes straight to
     * UniformUserApi.create, which reads it as milliseconds, so 15000 means 15 seconds.
     */
    fun createService(url: String, timeOut: Long): UniformUserService {
        return UniformUserService(UniformUserApi.create(url, timeOut))
    }

    class LoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request: Request = chain.request()
            val builder = Headers.Builder()
            LogUtils.DEBUG.i("retrofit", "请求地址:${request.url}")
            val build: Headers = builder.build()
            if (build.size > 0) {
                request = request.newBuilder().headers(build).method(request.method, request.body)
                    .build()
            }
            val response: Response = chain.proceed(request)
            val responseBody: ResponseBody? = response.body
            var contentType: MediaType? = null
            var content: String = ""
            if (null != responseBody) {
                contentType = responseBody.contentType()
                // string() reads the whole body into memory and closes it, so the response has to
                // be rebuilt before it is returned.
                content = responseBody.string()
            }
            LogUtils.DEBUG.e("retrofit", "请求地址:${request.url}")
            LogUtils.DEBUG.e("retrofit", "请求头部:")
            for (header in request.headers) {
                LogUtils.DEBUG.e("retrofit", header.toString())
            }
            val requestBody: RequestBody? = request.body
            var requestBodyToString = ""
            if (requestBody != null) {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                // The request body is written into an Okio Buffer and decoded as UTF-8 only to log
                // it; the request itself was already sent above.
                requestBodyToString = buffer.readString(Charset.forName("UTF-8"))
            }
            LogUtils.DEBUG.e("retrofit", "请求内容:$requestBodyToString")
            LogUtils.DEBUG.e("retrofit", "响应代码:${response.code}")
            LogUtils.DEBUG.e("retrofit", "响应内容:$content")
            // Rewraps the buffered text with its original content type so the caller can still
            // read the body. A response that had no body comes back with an empty one.
            return response.newBuilder()
                    .body(content.toResponseBody(contentType)).build()
        }
    }

    // Kotlin callers use both the property and getApiService(); the property's JVM getter is
    // renamed so the two don't clash.
    @get:JvmName("apiServiceValue")
    val apiService: UniformUserService
        get() = service

    fun getApiService(): UniformUserService = service

}
