/*
 * Declares the Retrofit endpoints under the uc/, platform/, gateway/, push/, self/ and quotation/
 * paths, plus the trade gateway calls, and owns the singleton that implements them. Relative paths
 * resolve against BASE_URL. Trade methods take a full @Url that defaults to TRADE_GATE_WAY. The
 * companion builds each client with millisecond timeouts, debug-only body logging and a TLS socket
 * factory chosen per URL. It caches one instance for getInstance and drops it in updateUrl, so the
 * next getInstance uses whatever URLs AppManager reports at that moment.
 */
package com.dz.app.main.service.remote

import com.dz.app.base.APIConfig
import com.dz.app.entity.AppConfigItem
import com.dz.app.entity.BannerItem
import com.dz.app.entity.CheckPwdItem
import com.dz.app.entity.FundInSignStatusItem
import com.dz.app.entity.GateWay
import com.dz.app.entity.IpoStockItem
import com.dz.app.entity.LocateConfig
import com.dz.app.entity.LoginHistoryItem
import com.dz.app.entity.LoginResItem
import com.dz.app.entity.OpenAccInfoItem
import com.dz.app.entity.QuoteRightItem
import com.dz.app.entity.SettingItem
import com.dz.app.entity.StartupPictureItem
import com.dz.app.entity.StockFinanceDetail
import com.dz.app.entity.SubscribeStockItem
import com.dz.app.entity.ThirdPartyBindItem
import com.dz.app.entity.TradeDealHistoryItem
import com.dz.app.entity.TradeEntrustActive
import com.dz.app.entity.TradeEntrustItem
import com.dz.app.entity.TradeFAResItem
import com.dz.app.entity.TradeHoldItem
import com.dz.app.entity.TradeLoginResItem
import com.dz.app.entity.UnreadMsgItem
import com.dz.app.entity.UploadFileItem
import com.dz.app.entity.UserCertificateItem
import com.dz.app.entity.UserResItem
import com.dz.app.entity.VersionItem
import com.dz.app.entity.WakeupItem
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.service.viewmodel.BodyResult
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.velvono.util.LogUtils

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url


/**
 * Path prefixes that match the first segment of the endpoint paths below. The annotations spell
 * their paths out in full, so changing one of these constants does not move any endpoint.
 */
const val USER_CENTER = "uc/"
const val PLATFORM = "platform/"
const val GATEWAY = "gateway/"
const val PUSH = "push/"
const val SELF = "self/"
const val QUOTATION = "quotation/"

/**
 * Same trailing path as getQuotePermission's, without the quotation/ prefix.
 */
const val API_QUOTE_PERMISSION = "user/product/permissions"

/**
 * Same trailing path as checkToken's, without the gateway/ prefix.
 */
const val API_CHECK_TOKEN = "auth/checkToken"

/**
 * Top-level numeric codes, readable from any file that imports the package, without going through
 * the companion.
 */
const val ENC_TOKEN_EXPIRED: Int = 100211//token过期
const val TRADE_LOGIN_EXPIRED: Int = 30231
const val TRADE_OFF_LINE = 76
const val KICK_OFF_LINE: Int = 990151

interface UniformUserApi {
    /**
     * 用户密码登录
     */
    @POST("uc/login/byPwd")
    suspend fun login(@HeaderMap device: Map<String, String>, @Body request: RequestBody): Result<LoginResItem>

    /**
     * 登录-Facebook
     */
    @POST("uc/login/thirdParty/byFaceBook")
    suspend fun loginByFacebook(@HeaderMap device: Map<String, String>, @Body request: RequestBody): Result<LoginResItem>

    /**
     * 登录-微信登录
     */
    @POST("uc/login/thirdParty/byWx")
    suspend fun loginByWechat(@HeaderMap device: Map<String, String>, @Body request: RequestBody): Result<LoginResItem>

    /**
     * 绑定手机号-第三方平台登录后的绑定
     */
    @POST("uc/login/thirdParty/bindMobile")
    suspend fun bindMobile(@HeaderMap device: Map<String, String>, @Body request: RequestBody): Result<LoginResItem>

    /**
     * 绑定第三方
     */
    @POST("uc/customer/thirdParty/bind")
    suspend fun bindThirdParty(@Header("token") token: String,@Body request: RequestBody): Result<String>

    /**
     * 解除第三方绑定
     */
    @POST("uc/customer/thirdParty/unbind")
    suspend fun unbindThirdParty(@Header("token") token: String,@Body request: RequestBody): Result<String>

    /**
     * 获取所有第三方绑定信息
     */
    @POST("uc/customer/thirdParty/bindList")
    suspend fun getThirdPartyBindList(@Header("token") token: String): Result<List<ThirdPartyBindItem>>

    /**
     * 快速登录
     */
    @POST("uc/login/byOneKey")
    suspend fun loginByOneKey(@HeaderMap device: Map<String, String>, @Body jsonObject: RequestBody): Result<LoginResItem>

    /**
     * 短信验证码登录
     */
    @POST("uc/login/byMobileCode")
    suspend fun loginMobileCode(@HeaderMap device: Map<String, String>, @Body request: RequestBody): Result<LoginResItem>

    /**
     * 首次登录设置登录密码
     */
    @POST("uc/login/setPwd")
    suspend fun setPwdFirstLogin(@HeaderMap device: Map<String, String>, @Body jsonObject: RequestBody): Result<LoginResItem>

    /**
     * 忘记密码
     */
    @POST("uc/login/forgetPwd")
    suspend fun resetPwd(@HeaderMap device: Map<String, String>, @Body request: RequestBody): Result<LoginResItem>

    /**
     * 发送短信验证码
     */
    @POST("uc/sms/send")
    suspend fun sendSmsCode(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 发送短信验证码无token
     */
    @POST("uc/sms/send")
    suspend fun sendSmsCode(@Body body: RequestBody): Result<String>

    /**
     * 验证短信验证码正确性
     */
    @POST("uc/sms/check")
    suspend fun checkSmsCode(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 验证短信验证码正确性,未登录
     */
    @POST("uc/sms/check")
    suspend fun checkSmsCode(@Body body: RequestBody): Result<String>

    /**
     * 查询app配置信息
     */
    @GET("platform/api/config/get")
    suspend fun getAppConfig(@Query("areaType") areaType: String? = null): Result<AppConfigItem>

    /**
     * 校验token
     */
    @POST("gateway/auth/checkToken")
    suspend fun checkToken(@Header("token") token: String, @Body body: RequestBody): Result<String>

    /**
     * 查询当前客户信息
     */
    @POST("uc/customer/info/get")
    suspend fun getCustomerInfo(@Header("token") token: String): Result<UserResItem>

    /**
     * 修改登录密码
     */
    @POST("uc/customer/info/updatePwd")
    suspend fun updatePwd(@Header("token") token: String, @Body body: RequestBody): Result<Any>

    /**
     * 验证服务密码
     */
    @POST("uc/customer/info/checkPwd")
    suspend fun checkServicePwd(@Header("token") token: String, @Body body: RequestBody): Result<CheckPwdItem>

    /**
     * 查询行情服务器信息
     */
    @POST("quotation/gateway/list")
    suspend fun getQuoteServer(@Header("token") token: String, @Body body: RequestBody): Result<List<GateWay>>

    /**
     * 查询当前客户的行情权限
     */
    @POST("quotation/user/product/permissions")
    suspend fun getQuotePermission(@Header("token") token: String, @Body body: RequestBody): Result<QuoteRightItem>

    /**
     * 查询当前客户的所有分组
     */
    @POST("self/self/queryGroup")
    suspend fun queryGroup(@Header("token") token: String, @Body body: RequestBody): Result<List<NewOptionalGroup>>

    /**
     * 查询系统未读消息通知数量
     */
    @POST("push/query/typeInfo")
    suspend fun queryUnreadMsgNum(@Header("token") token: String, @Body body: RequestBody): Result<List<UnreadMsgItem>>

    /**
     * 查询行情字典数据
     */
    @POST("quotation/common/dictList")
    suspend fun queryQuoteDict(@Header("token") token: String, @Body body: RequestBody): Result<Map<String, List<Any>>>

    /**
     * 查询字典数据
     */
    @POST("platform/common/dictList")
    suspend fun queryDict(@Header("token") token: String, @Body body: RequestBody): Result<Map<String, List<Any>>>

    /**
     * 获取更新版本
     */
    @POST("platform/api/version/queryVersion")
    suspend fun queryVersion(@Header("token") token: String, @Body body: RequestBody): Result<VersionItem>

    /**
     * 查询banner
     */
    @POST("platform/api/ad/getAdByRegionCode")
    suspend fun queryBanner(@Header("token") token: String, @Body body: RequestBody): Result<BannerItem>

    /**
     * 查询启动页广告
     */
    @GET("platform/api/startup/getStartupDiagram")
    suspend fun queryStartupPicture(): Result<StartupPictureItem>

    /**
     * 获取唤醒页
     */
    @POST("platform/api/version/needSkip")
    suspend fun getWakeupPage(@Body body: RequestBody): Result<WakeupItem>

    /**
     * 查询公告
     */
    @POST("platform/api/news/getNews")
    suspend fun queryNotice(@Header("token") token: String, @Body body: RequestBody): Result<List<BannerItem>>

    /**
     * 通用下载方法
     */
    @GET()
    @Streaming
    suspend fun download(@Url url: String) : ResponseBody

    /**
     * 获取用户所有的设置信息
     */
    @POST("uc/customer/setting/all")
    suspend fun getCustomerAllSetting(@Header("token") token: String,@Body body: RequestBody): Result<List<SettingItem>>

    /**
     * 获取用户指定的设置信息
     */
    @POST("uc/customer/setting/get")
    suspend fun getCustomerSetting(@Header("token") token: String,@Body body: RequestBody): Result<Any>

    /**
     * 更新用户设置信息
     */
    @POST("uc/customer/setting/update")
    suspend fun updateCustomerSetting(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 更新用户单个的设置信息
     */
    @POST("uc/customer/setting/updateItem")
    suspend fun updateCustomerItemSetting(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 修改用户头像
     */
    @POST("uc/customer/info/updateAvatar")
    suspend fun updateAvatar(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 上传文件
     */
    @POST("uc/sys/file/upload/customer_modify_avatar")
    suspend fun uploadFile(@Header("token") token: String,@Body body: RequestBody): Result<UploadFileItem>

    /**
     * 登录-游客登录
     */
    @POST("uc/login/byVisitor")
    suspend fun loginByVisitor(@Body body: RequestBody): Result<LoginResItem>

    /**
     * 获取IP定位信息
     */
    @GET
    suspend fun getIpLocate(@Url url: String): Result<LocateConfig>

    /**
     * 获取登录日志
     */
    @POST("uc/customer/loginLog/list")
    suspend fun getLoginLogList(@Header("token") token: String, @Body body: RequestBody): Result<List<LoginHistoryItem>>

    /**
     * 获取加密token
     */
    @POST("gateway/security/getToken")
    suspend fun getEncryptToken(
        @Header("Content-Type") contentType: String = "text/plain",
        @Body encryptData: RequestBody
    ): Result<String>

    /**
     * 交易服务器-绑定登录
     */
    @POST()
    suspend fun bindTradeToService(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<TradeLoginResItem>

    /**
     * 交易登录
     */
    @POST
    suspend fun tradeLogin(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<TradeLoginResItem>

    /**
     * 查询委托列表
     */
    @POST()
    suspend fun queryEntrust(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<List<TradeEntrustItem>>

    /**
     * 查询委托
     */
    @POST()
    suspend fun queryEntrustActive(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<TradeEntrustActive>

    /**
     * 撤单
     */
    @POST
    suspend fun entrustWithdraw(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<TradeEntrustActive>

    /**
     * 资金流水下载
     */
    @GET()
    @Streaming
    suspend fun queryStatement(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @QueryMap data: MutableMap<String, String>
    ): ResponseBody

    /**
     * 查询成交
     */
    @POST()
    suspend fun queryDealHistory(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<List<TradeDealHistoryItem>>

    /**
     * 查询持仓
     */
    @POST()
    suspend fun queryHold(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<List<TradeHoldItem>>

    /**
     * 修改交易密码
     */
    @POST()
    suspend fun changeTradePwd(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<Any>

    /**
     * 注销用户
     */
    @POST("uc/customer/info/logoffConfirm")
    suspend fun unregisterAccount(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 发起注销申请之前检查是否有绑定账户信息
     */
    @POST("uc/customer/info/logoffCheck")
    suspend fun checkBindingSecurityAccount(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 设备注册/更新
     */
    @POST("push/pushDevice/update")
    suspend fun updateDevice(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 退出登录
     */
    @POST("uc/customer/login/logout")
    suspend fun logout(@Header("token") token: String): Result<String>

    /**
     * 获取登录设备列表
     */
    @POST("uc/customer/loginDevice/List")
    suspend fun getLoginDeviceList(@Header("token") token: String): Result<String>

    /**
     * 获取登录设备列表
     */
    @POST("uc/customer/loginDevice/List")
    suspend fun getLoginDeviceList(@Header("token") token: String, @Body body: RequestBody): Result<String>

    /**
     * 风控强制更新
     */
    @POST
    suspend fun updateFundInRisk(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<Any>

    /**
     * 更新BCAN签署
     */
    @POST
    suspend fun updateBcanSign(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<String>

    /**
     * 主动校验交易密码
     */
    @POST()
    suspend fun checkTradePwd(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<String>

    /**
     * 校验资金账户令牌是否过期
     */
    @POST()
    suspend fun checkTradeToken(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<String>

    /**
     * 查询风控状态
     */
    @POST
    suspend fun checkFundInSignStatus(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<FundInSignStatusItem>

    /**
     * 更新数字证书
     */
    @POST
    suspend fun checkUpdateCertificate(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<UserCertificateItem>

    /**
     * 二次校验
     */
    @POST
    suspend fun check2FACode(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<TradeLoginResItem>

    /**
     * 获取二次校验码
     */
    @POST
    suspend fun get2FACode(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<TradeFAResItem>

    /**
     * Uses the same token-header convention as the other uc/customer/info calls, and reads the
     * reply data as a plain String.
     */
    @POST("uc/customer/info/modifyMobile")
    suspend fun modifyMobile(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * Shares the modifyMobile path prefix with modifyMobile. Nothing here enforces calling this
     * check before it, so the order of the two calls is up to callers.
     */
    @POST("uc/customer/info/modifyMobileCheck")
    suspend fun checkBeforeModifyMobile(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * Token-authenticated like the other profile updates. The body is built by the caller and sent
     * as is.
     */
    @POST("uc/customer/info/updateNickname")
    suspend fun updateNickname(@Header("token") token: String,@Body body: RequestBody): Result<String>

    /**
     * 获取开户信息
     */
    @POST
    suspend fun getOpenAccountInfo(@Url url: String,@Body body: RequestBody): Result<OpenAccInfoItem>

    /**
     * 获取IPO列表
     */
    @POST
    suspend fun getNewIpoList(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<List<IpoStockItem>>

    /**
     * 获取申购额度
     */
    @POST
    suspend fun queryIpoSubscriptionNum(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ):Result<Int>

    /**
     * 获取股票财报
     */
    @POST
    suspend fun getStockFinanceDetail(
        @Url url: String = TRADE_GATE_WAY,
        @HeaderMap headers: MutableMap<String, String>,
        @Body body: RequestBody
    ): Result<StockFinanceDetail>

    /**
     * get请求
     */
    @GET
    suspend fun checkGetApi(@Url url: String):Result<Any>

    /**
     * post请求
     */
    @POST
    suspend fun checkPostApi(@Url url: String):Result<Any>

    /**
     * 查询订阅信息
     */
    @POST
    suspend fun querySubscribeStockStatics(
        @Header("token") token: String,
        @Url uniformUserUrl: String = AppManager.getUniformUserUrl() + "ipo/api",
        @Body body: RequestBody
    ): BodyResult<SubscribeStockItem>

    /**
     * Owns the shared UniformUserApi and the URLs it is built from. BASE_URL and TRADE_GATE_WAY
     * are read from AppManager when the companion is first used, and again only in updateUrl.
     */
    companion object {
        // Volatile, so the unlocked first read in getInstance sees an instance written inside the
        // lock by another thread, and sees the null written by updateUrl.
        @Volatile
        private var instance: UniformUserApi? = null
        // Public read, private write: only updateUrl changes it, and createRetrofit uses it as the
        // default base URL.
        var BASE_URL = AppManager.getUniformUserUrl()
            private set

        // Default @Url for the trade methods. The interface's default arguments read it at each
        // call, so updateUrl takes effect there without rebuilding any instance.
        private var TRADE_GATE_WAY = AppManager.getTradeGateWay()

        // Builds a new OkHttpClient and Retrofit on each call. timeOutMillis applies alike to
        // connect, read and write; the default is 1000L * 15 = 15000 ms.
        private fun createRetrofit(url: String = BASE_URL, timeOutMillis: Long = 1000L * 15): Retrofit {
            val loggingInterceptor = HttpLoggingInterceptor()
            // Bodies and headers are logged only when APIConfig reports a debug build. Otherwise
            // the level is NONE and the interceptor produces no output.
            loggingInterceptor.level =
                if (APIConfig.isDebugType()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // The TLS socket factory depends on url, so different base URLs can use different
            // certificate setups. The X509TrustManager passed alongside it always comes from
            // systemTrustManager.
            val client = OkHttpClient.Builder()
                .connectTimeout(timeOutMillis, TimeUnit.MILLISECONDS) // 连接超时
                .readTimeout(timeOutMillis, TimeUnit.MILLISECONDS)  // 读取超时
                .writeTimeout(timeOutMillis, TimeUnit.MILLISECONDS)  // 写入超时
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
                .addInterceptor(loggingInterceptor)
                .sslSocketFactory(getSSLSocketFactory(url), systemTrustManager())
                .build()

            // toHttpUrlOrNull returns null for a malformed URL, so !! throws NullPointerException
            // here. Retrofit also throws if the URL's path does not end in a slash.
            val retrofit = Retrofit.Builder()
                .baseUrl(url.toHttpUrlOrNull()!!)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit
        }

        // 系统默认的X509证书信任管理器
        private fun systemTrustManager(): X509TrustManager {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init(null as KeyStore?)
            // first throws NoSuchElementException if the factory offers no X509TrustManager.
            return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        // Picks the socket factory for url. If GlobalConfig.createSSLContext(url) returns a
        // context, its factory is used. If it returns null, a plain TLS context backed only by the
        // system trust manager is built instead.
        private fun getSSLSocketFactory(url: String): SSLSocketFactory {
            return try {
                // let runs only for a non-null context, and its last expression, the socket
                // factory, becomes the value. The ?: run branch covers the null case.
                val sslSocketFactory = GlobalConfig.createSSLContext(url)?.let {
                    LogUtils.DEBUG.d("SSL", "使用指定的jks文件=>>url=${url}")
                    it.socketFactory
                } ?: kotlin.run {
                    LogUtils.DEBUG.d("SSL", "使用系统默认证书=>>url=${url}")
                    // 未配置jks时使用系统默认的证书信任管理器
                    val trustManager: TrustManager = systemTrustManager()
                    val schemeTlsContext = SSLContext.getInstance("TLS")
                    // Null key managers leave key handling to the provider default. The only trust
                    // manager supplied is the system one, and SecureRandom feeds the handshake.
                    schemeTlsContext.init(null, arrayOf(trustManager), SecureRandom())
                    schemeTlsContext.getSocketFactory()
                }
                sslSocketFactory
            } catch (e: Exception) {
                // Any failure, including a checked exception from the JSSE calls, is rethrown
                // unchecked. createRetrofit, and through it getInstance and create, therefore fail
                // with RuntimeException.
                throw RuntimeException(e)
            }
        }

        // Double-checked locking. The common path returns the cached instance without taking the
        // lock. Only the first caller after start, or after updateUrl, builds one inside the lock.
        fun getInstance(): UniformUserApi {
            return instance ?: synchronized(UniformUserApi::class.java) {
                // Rechecked inside the lock so that two threads that both saw null do not each
                // build and publish a client. also stores the result for later callers.
                instance ?: createRetrofit().create(UniformUserApi::class.java).also { instance = it }
            }
        }

        // Reads both URLs again and clears the cache. Instances handed out earlier keep their old
        // base URL, so holders such as RetrofitBuilder's service must call getInstance again.
        fun updateUrl() {
            BASE_URL = AppManager.getUniformUserUrl()
            TRADE_GATE_WAY = AppManager.getTradeGateWay()
            // The next getInstance call builds a fresh instance against the BASE_URL read just
            // above.
            instance = null
        }

        // Builds an uncached instance against any base URL. timeOut is in milliseconds and
        // defaults to 15000. The result shares no client with getInstance's instance.
        fun create(url: String, timeOut: Long = 1000L * 15): UniformUserApi {
            return createRetrofit(url, timeOut).create(UniformUserApi::class.java)
        }
    }
}
