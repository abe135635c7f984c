package com.velvono.quote;

public interface SortType {
	/**
	 * Sentinel for "not sorted". Valid column codes start at 0.
	 */
	public static final int     ST_NONE =       -1;

	public static final int		ST_NAME =		0;			//名称
	public static final int		ST_ZXJ =		1;			//最新价
	public static final int		ST_ZDF =		2;			//涨跌幅
	public static final int		ST_ZDE =		3;			//涨跌额
	public static final int		ST_CJE =		4;			//成交额
	public static final int		ST_CJL =		5;			//成交量
	public static final int		ST_HSLV =		6;			//换手率
	public static final int		ST_SYLV =		7;			//市盈率
	public static final int		ST_ZF =			8;			//振幅
	public static final int		ST_SZ =			9;			//市值
	public static final int		ST_LB =			10;			//量比
	public static final int		ST_WB =			11;			//委比
	public static final int		ST_LZG =		12;			//今年来涨跌幅
	public static final int		ST_ZJS =		13;			//总金额
	public static final int		ST_DJS =		14;			//大金额
	public static final int		ST_ZSZ =		15;			//总市值
	public static final int		ST_CGS =		16;			//超购数
	public static final int		ST_CGBL =		17;			//超购比例
	public static final int		ST_CCE =		18;			//成交额(币种)
	public static final int		ST_DQR =		19;			//当前日
	public static final int		ST_XSJ =		20;			//细市净
	public static final int		ST_JHB =		21;			//净回报%
	public static final int		ST_JHL =		22;			//净回报(元)
	public static final int		ST_YJLV =		23;			//远近值
	public static final int		ST_JN =			24;			//现价溢价
	public static final int		ST_JW =			25;			//南向净买额
	public static final int		ST_YSBF =		26;			//已申报份
	public static final int		ST_YXGG =		27;			//有效杠杆
	public static final int		ST_SHJ =		28;			//实收价
	public static final int		ST_JSHJ =		29;			//实收价
	public static final int		ST_GGBLV =		30;			//杠杆比
	public static final int		ST_HGBLV =		31;			//回购比例
	public static final int		ST_DCZ =		32;			//打春值
	public static final int		ST_YJ =			33;			//溢价
	public static final int		ST_AH_H =		34;			//A/H，H
	public static final int		ST_AH_A =		35;			//A/H，A
	public static final int		ST_AHZDF =		36;			//A/H溢价，涨跌幅
	public static final int		ST_AHZDE =		37;			//A/H溢价，涨跌额
	public static final int		ST_KPJ =		38;			//开盘价
	public static final int		ST_ZSJ =		39;			//昨收价
	public static final int		ST_52ZG =		40;			//52周最高
	public static final int		ST_52ZD =		41;			//52周点
	public static final int		ST_CCL =		42;			//持仓量
	public static final int		ST_RZC =		43;			//融资差额（亿）
	public static final int		ST_ZJ =			44;			//折价率%
	public static final int		ST_JS =			45;			//净收
	public static final int		ST_WP =			46;			//外盘
	public static final int		ST_NP =			47;			//内盘
	public static final int		ST_BUY =		48;			//买量
	public static final int		ST_SELL =		49;			//卖量
	public static final int		ST_RXSJ =		50;			//融券收金
	public static final int		ST_RXHZDZF =	51;			//融券
	public static final int		ST_ZJLX =		52;			//主力净值（元）
	public static final int		ST_ZGB =		53;			//总股本（亿股）
	/**
	 * 54 is not assigned. Codes are matched by value, so leave gaps as they are rather than
	 * renumbering.
	 */
	public static final int		ST_DHD =		55;			//流通比例
	public static final int		ST_ZG =			56;			//总股
	public static final int		ST_ZD =			57;			//流通股
	public static final int		ST_ZS =			58;			//总笔数
	public static final int		ST_JK =			59;			//净卡
	public static final int		ST_YJ2 =		60;			//溢价(元)
	public static final int		ST_HGJ =		61;			//回购价
	public static final int		ST_PJS =		62;			//平均收(元)
	public static final int		ST_SYLJ =		63;			//市盈率(静)
	public static final int		ST_SYLT =		64;			//市盈率(TTM)
	public static final int		ST_LTG =		65;			//流通股
	public static final int		ST_LTZ =		66;			//流通值
	public static final int		ST_ZGBB =		67;			//总股本
	public static final int		ST_SJL =		68;			//市净率
	public static final int		ST_ZTJ =		69;			//涨停价
	public static final int		ST_DTJ =		70;			//跌停价
	public static final int		ST_MS =			71;			//米数
	public static final int		ST_ZHJYR =		72;			//折合净买入
	public static final int		ST_QQ_MP_B =	73;			//买盘
	public static final int		ST_QQ_MP_S =	74;			//卖盘
	public static final int		ST_NZJZ =		75;			//内在价值
	public static final int		ST_SJJZ =		76;			//时间价值
	public static final int		ST_ZJJ =		77;			//中间价
	public static final int		ST_GXLTTM = 	78;			//股息率TTM
	public static final int		ST_GXTTM =		79;			//股息TTM
	public static final int		ST_GXLFY = 		80;			//股息率(历年分红预测)
	public static final int		ST_GXLLFY =		81;			//股息率(历年分红实际)
	public static final int		ST_ADR_HGBL =	82;			//ADR/H股比率
	public static final int		ST_LSZG =		83;			//历史最高
	public static final int		ST_LSZD =		84;			//历史最低
	public static final int		ST_HYCS =		85;			//回购次数（笔）
	public static final int		ST_YHBDLV =		86;			//溢(贴)价率
	public static final int		ST_HYGM =		87;			//回购股数（万份）
	public static final int		ST_JDQR =		88;			//净多权证
	public static final int		ST_GGBS =		89;			//高管增持笔数
	public static final int		ST_LX =			90;			//利息
	public static final int		ST_WPCS =		91;			//外盘(万)(港股期权：未平仓数)
	public static final int		ST_PJJ =		92;			//行权价
	public static final int		ST_ZCGM =		93;			//正股股票市值
	public static final int		ST_DWJZ =		94;			//单位净值
	public static final int		ST_FXZL =		95;			//发行总量
	public static final int		ST_ZCLB =		96;			//正股联系
	public static final int		ST_JYHB =		97;			//净认购元
	public static final int		ST_GXLV =		98;			//股息率
	public static final int		ST_FYZB =		99;			//正股方向
	public static final int		ST_SSRQ =		100;		//摊派比例
	public static final int		ST_HGL =		101;		//回购量
	public static final int		ST_GDS = 		102;		//股东数
	public static final int		ST_MP_B =		103;		//买盘(张)
	public static final int		ST_MP_S =		104;		//卖盘(张)


	//前收
	public static final int 	ST_PREV_ZXJ =	110;		//昨收盘
	public static final int 	ST_PREV_ZDE =	111;		//涨跌额
	public static final int 	ST_PREV_ZDF =	112;		//涨跌幅
	public static final int 	ST_PREV_CJL =	113;		//总量
	public static final int 	ST_PREV_CJE =	114;		//总金额
	public static final int 	ST_PREV_ZG =	115;		//最高价
	public static final int 	ST_PREV_ZD =	116;		//最低价
	//后收
	public static final int 	ST_POST_ZXJ =	117;		//最新价
	public static final int 	ST_POST_ZDE =	118;		//涨跌额
	public static final int 	ST_POST_ZDF =	119;		//涨跌幅
	public static final int 	ST_POST_CJL =	120;		//总量
	public static final int 	ST_POST_CJE =	121;		//总金额
	public static final int 	ST_POST_ZG = 	122;		//最高价
	public static final int 	ST_POST_ZD = 	123;		//最低价

	//热点聚焦条件
	public static final int ST_HOT_DM = 1;				//代码
	public static final int ST_HOT_ZXJ = 2;				//最新价
	public static final int ST_HOT_ZSJ = 3;				//昨收价
	public static final int ST_HOT_ZDF = 4;				//涨跌幅
	/**
	 * Hot-list extras start at 201 so they stay clear of the column codes above.
	 */
	public static final int ST_HOT_JZF = 201;			//近涨幅
	public static final int ST_HOT_QZF = 202;			//前涨幅
	public static final int ST_HOT_HSLV = 203;			//换手率
	public static final int ST_HOT_SYLV = 204;			//市盈率
	public static final int ST_HOT_ZCJL = 205; 			//总成交量
	public static final int ST_HOT_ZSZ = 206;			//总市值
	public static final int ST_HOT_ZLTSZ = 207;			//总流通市值
	public static final int ST_HOT_ZSZF = 208;			//总涨幅
	public static final int ST_HOT_ZZF = 209;			//主力净流入
	public static final int ST_HOT_YZF = 210; 			//一周涨幅
	public static final int ST_HOT_NZF = 211;			//三周涨幅
	public static final int ST_HOT_3RZF = 212;			//近三日涨幅
	public static final int ST_HOT_5RZF = 213;			//近五日涨幅
	public static final int ST_HOT_10RZF = 214; 		//近十日涨幅
	public static final int ST_HOT_20RZF = 215;			//近二十日涨幅
	public static final int ST_HOT_BLOCK_NAME = 216;	//板块名
	public static final int ST_HOT_UP_DOWN = 217;		//涨平跌
	public static final int ST_HOT_STOCK_NAME = 218; 	//股票
	public static final int ST_HOT_STOCK_PCT = 219;		//涨跌幅
	public static final int ST_HOT_CAPTICAL = 220;		//净流入



	//排序开关类别
	public static final String SORT_NONE =	"N";		//无开关
	public static final String SORT_UP =	"A";		//升序
	public static final String SORT_DOWN =	"D";		//降序

}
