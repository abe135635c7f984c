/*
 * Identifies a quote subscription target by market id and code, along with push type, language and
 * other request options. It can be passed between Android components as a Parcelable, serialized,
 * and read through the ViewSimpleStock getters. Equality and hashing both use market id, code and
 * push type. Two marks for the same symbol but with different push types therefore stay distinct
 * in sets and maps.
 */
package com.dz.app.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dz.app.main.market.util.Stocks;
import com.dz.common.ThemeUtil;
import com.velvono.app.AppContext;
import com.velvono.quote.entity.ViewSimpleStock;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class SymbolMark implements Serializable, Parcelable, Comparable<SymbolMark>, ViewSimpleStock {

	/**
	 * 市场ID
	 */
	public int marketId;
	/**
	 * 股票代码
	 */
	public String code;

	public int exchangeId = 0;

	public int sortId = 0;

	public int idtype = 1;

	/**
	 * Takes QUOTE or TICK from the constants below and defaults to QUOTE.
	 */
	public int pushType = 1;

	//行情
	public static final int QUOTE = 1;
	//逐笔
	public static final int TICK = 2;

	/**
	 * 推送语言，-1 时使用本地设置的语言
	 */
	public int language = -1;

	public int symbolFlag;

	public int blockId;

	@Override
	public boolean equals(Object o) {
		if (o instanceof SymbolMark) {
			SymbolMark p = (SymbolMark)o;
			// A mark whose code is null or empty compares unequal to every SymbolMark, including
			// itself; a non-SymbolMark argument falls back to identity via Object.equals.
			return (marketId == p.marketId) && !TextUtils.isEmpty(code) && code.equals(p.code)  && (pushType == p.pushType);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Mixes the same three fields equals checks; for example marketId 1, null code and
		// pushType 1 give 31 * (31 * 1 + 0) + 1 = 962.
		int result = marketId;
		result = 31 * result + (code == null ? 0 : code.hashCode());
		result = 31 * result + pushType;
		return result;
	}

	@Override
	public int compareTo(@NonNull SymbolMark p2) {
		// 只区分相等与否，相等时返回 0
		int flag = 0;

		// Returns 0 when equals holds and 1 otherwise, so this signals equality only and gives no
		// ordering.
		if(!equals(p2)) {
			return 1;
		}

		return flag;
	}

	public SymbolMark(int market, String code) {
		marketId = market;
		this.code = code;
	}

	public int getLanguage(){
	    // Any value outside 0..1, including the default -1, falls back to the request language
	    // from the app settings; for example 2 uses the local setting.
	    if (language == -1 || language<0 || language >1){
            return ThemeUtil.getLanguageForRequest(AppContext.getInstance().getContext());
        }
	    return language;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor exactly;
		// language is not written, so an unparceled copy keeps -1 and uses the local language.
		dest.writeInt(this.marketId);
		dest.writeString(this.code);
		dest.writeInt(this.pushType);
		dest.writeInt(this.sortId);
		dest.writeInt(this.idtype);

		dest.writeInt(this.blockId);
		dest.writeInt(this.exchangeId);
		dest.writeInt(this.symbolFlag);
	}

	public SymbolMark(Parcel in) {
		this.marketId = in.readInt();
		this.code = in.readString();
		this.pushType = in.readInt();
		this.sortId = in.readInt();
		this.idtype = in.readInt();

		this.blockId = in.readInt();
		this.exchangeId = in.readInt();
		this.symbolFlag = in.readInt();
	}

	public static final Parcelable.Creator<SymbolMark> CREATOR = new Parcelable.Creator<SymbolMark>() {
		@Override
		public SymbolMark createFromParcel(Parcel source) {
			return new SymbolMark(source);
		}

		@Override
		public SymbolMark[] newArray(int size) {
			return new SymbolMark[size];
		}
	};

	@NotNull
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public int getExchangeId() {
		return exchangeId;
	}

	@Override
	public int getIdType() {
		return idtype;
	}

	@Override
	public final String getKey() {
		// Built from marketId and code through Stocks.getKey; final so subclasses keep the same
		// key.
		return Stocks.getKey(marketId, code);
	}

	@Override
	public int getMarketId() {
		return marketId;
	}
}
