package com.dz.app.manager

/**
 * Every field has a default, so AppSetting() yields the base configuration and a variant only
 * needs to override its differing fields, for example with copy(). Being a data class, two
 * settings are equal only when every field matches. Each AppSetting() call creates its own empty
 * optionalFilterMarkets list. The URL fields default to empty strings, so a caller must supply
 * them. tradePwdMin and tradePwdMax (6 and 16 by default) are not checked against each other here,
 * so an override must keep min no larger than max.
 */
data class AppSetting(
    // base
    val appFlavor: AppFlavor = AppFlavor.CUSTOM, // 打包变种
    val uniformUrl: String = "", // 统一入口
    val alternateUrl: String = "", // 备用入口
    val tradeUrl: String = "", // 交易服务url

    // 登录页
    val hasHSHK: Boolean = false, // 英文环境下的港交所港股通热入口。机构港股通可分极简版与普通版。
    val hasHKOption: Boolean = false, // 港股期权热入口
    val hasAssetEntrance: Boolean = false, // 直接进入港股通资产

    // 行情页
    val hasFundTab: Boolean = true, // 是否增加基金tab

    // 个人信息页
    val hasOldUserPage: Boolean = false, // false 新版网格，true ：是原有的信息页
    val hasSpecialFont: Boolean = false, // 特殊字体
    val specialFont: String = "", // 字体名称

    // 其他
    val hasThirdPartyLogin: Boolean = true, // 第三方登录，需配置好微信和fb/appLogin的sdk的AndroidManifest文件信息
    val tradePwdMin: Int = 6, // 交易密码最小长度
    val tradePwdMax: Int = 16, // 交易密码最大长度
    val hasWebProgressBar: Boolean = true, // H5加载loading条
    val isBiometricEnable: Boolean = true, // 指纹密码
    val hasInfoTopBackground: Boolean = true, // 咨询和资讯页面头部图片是否显示
    val isDelayTipEnableInTrade: Boolean = true, // 交易页面是不是显示延时提示
    val isServiceLoginEnable: Boolean = true, // 是否有服务登录

    // 开户配置
    val hasOpenAccountEntranceAlways: Boolean = true, // 是否展开开户入口
    val isOpenAccountProgressShow:Boolean = false, // 开户进度
    val isStatusBannerClickEnable: Boolean = true, // 是否点击审核状态有链接
    val isOpenAccountTitleShow: Boolean = true, //  是否显示开户相关流程标题
    val isWebTitleBackShow:Boolean = false, // 是否显示Web页面的title的返回箭头


    // 沪深个股
    val isModifyPhoneEnable: Boolean = false, // 修改手机

    // 个股
    val isPriceTwinkleDefaultEnable: Boolean = false, // 价格闪烁默认开启
    val stockDetailPagerMode: PagerMode = PagerMode.TAB, // 个股的状态Tab模式
    val isHSBuySellTaxisGrantPermission : Boolean = false, // 沪深动态买卖盘是否披露

    // 行情列表
    val isScreenShotEnable: Boolean = false, // 行情、自选截屏分享
    val isOptionalHoldMerge: Boolean = false, // 自选持仓合并
    val isHSMarketNewsEnable: Boolean = false, // 是否含有行情快讯

    // 交易
    val optionalFilterMarkets: List<String> = arrayListOf(), // 自选页面市场过滤的
    val isForgetTradePwdEnable : Boolean = true , //是否显示忘记交易密码入口

    // 设置
    val isNetworkPreferredEnable : Boolean = false, // 网络优先设置

    // base UI
    val isOpenAccountEnable: Boolean = false, // 开户入口
    val isUpdateDeviceNoAtMainPage: Boolean = false, // 在主页更新设备号
    val isFundFlowControlByPermission: Boolean = false, // 资金流向根据权限

    // test
    val defaultLanguage: Int = 7, // 默认语言，测试用，7：跟随手机
    val isShowQuoteLevelUpgrade: Boolean =true, // 是否展示升级行情入口
    val isShowWebError: Boolean = false, // 展示WEB错误

    // 登录与账户
    val loginByPwd: Boolean = true, // 密码登录
    val hasChangeLang: Boolean = true, // 可切换语言
    val hasMultiLang: Boolean = true, // 多语言
    val hasAutoLogin: Boolean = true, // 自动登录设置
    val pwdMinLength: Int = 8, // 登录密码最小长度
    val pwdMaxLength: Int = 16, // 登录密码最大长度
    val pwdUpperCasePolicy: Boolean = false, // 登录密码须含大写字母
    val pwdLowerCasePolicy: Boolean = false, // 登录密码须含小写字母
    val pwdNumberPolicy: Boolean = false, // 登录密码须含数字
    val allowGuest: Boolean = false, // 游客模式
    val tradeUserEnable: Boolean = true, // 交易账号登录
    val h5Root: Boolean = false, // H5页面使用根路径
    val forbidRootPhone: Boolean = false, // 禁止root手机使用
    val noScreenShot: Boolean = false, // 禁止截屏
    val requireLanguageSelection: Boolean = false, // 首次启动选择语言
    val multiServerV2: Boolean = false, // 多服务器（定位主备地址）
    val startupActiveThirdLogin: Boolean = false, // 启动页展示第三方登录
    val canQuoteLogin: Boolean = true, // 行情登录
    val requiredFields: MutableList<String> = arrayListOf(), // 必备字段
    val allReadNews: Boolean = false, // 消息全部已读
    val supportDarkMode: Boolean = true, // 支持深色主题
    val isDarkMode: Boolean = false, // 默认深色主题
    val useNewLogin: Boolean = true, // 新版登录页
    val lockDuration: Int = 15, // 交易闲置锁定时长（分钟）
    val activeThirdLogin: Boolean = false, // 第三方登录入口
)
