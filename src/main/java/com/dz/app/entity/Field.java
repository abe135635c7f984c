/*
 * Describes which list a screen requests: a kind from the TYPE constants, a sort type, a desc
 * value and the target stocks. Constructors accept raw market ids, a single stock or no stock; the
 * ranking and three-argument forms fall back to a placeholder stock with market -1. Parceling
 * writes the three ints and then the list, and the private Parcel constructor reads them back in
 * that order. After a round trip a null list comes back as an empty list, because readList fills a
 * fresh ArrayList.
 */
package com.dz.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dz.app.base.SimpleStock;

import java.util.ArrayList;
import java.util.List;

public class Field implements Parcelable {
	//排行榜
	public static final int TYPE_RANKING = 0;
	//指数成分股
	public static final int TYPE_COMPONENT = 1;
	//指数
	public static final int TYPE_INDEXES = 2;
	//市场
	public static final int TYPE_MARKETS = 3;
	//热门
	public static final int TYPE_HOT = 4;
	//多支股票
	public static final int TYPE_STOCKS = 5;

	private int				type			= TYPE_RANKING;
	private int				sortType		= 0;
	private int				desc			= 0;
	private List<SimpleStock> mStocks = null;

	public int getDesc() {
		return desc;
	}

	public List<SimpleStock> getMarketIds() {
		// Never returns null; it returns the live list, so callers that change it also change this
		// Field.
		return mStocks == null ? new ArrayList<>(0) : mStocks;
	}

	public int getSortType() {
		return sortType;
	}

	public int getType() {
		return type;
	}

	public void replaceMarkets(List<SimpleStock> list) {
		// A null argument is ignored; otherwise the entries are copied into this Field's own list,
		// replacing any earlier ones.
		if(list == null) return;

		if(mStocks == null)
			mStocks = new ArrayList<>(list.size());
		else 
			mStocks.clear();
		mStocks.addAll(list);
	}


	public void setDesc(int aDesc) {
		desc = aDesc;
	}

	public void setSortType(int aSorType) {
		sortType = aSorType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(sortType);
		dest.writeInt(desc);
		dest.writeList(mStocks);
	}

	public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
		public Field createFromParcel(Parcel source) {
			return new Field(source);
		}

		public Field[] newArray(int size) {
			return new Field[size];
		}
	};

	public Field() {
	}

	public Field(Field field) {
		// A null source leaves the defaults; otherwise the list is shared with the source, or a
		// fresh empty list is used when the source has none.
		if (field == null) {
			return;
		}
		type = field.getType();
		sortType = field.getSortType();
		desc = field.getDesc();
		mStocks = field.getMarketIds();
	}

	public Field(int stype, int sortType, int desc, int[] markets) {
		this.type = stype;
		this.sortType = sortType;
		this.desc = desc;

		// Each market id becomes a SimpleStock with an empty code, so {1, 2} gives two entries; a
		// null array leaves the list null.
		if(markets != null) {
			mStocks = new ArrayList<>(markets.length);
			for (int market : markets) {
				SimpleStock s = new SimpleStock(market, "");
				mStocks.add(s);
			}
		}
	}

	public Field(int stype, int sortType, int desc, SimpleStock market) {
		this.type = stype;
		this.sortType = sortType;
		this.desc = desc;

		if(market != null) {
			mStocks = new ArrayList<>(1);
			mStocks.add(market);
		}
	}

	public Field(int stype, int sortType, int desc) {
		this(stype, sortType, desc, new SimpleStock(-1, ""));
	}

	/**
	 * 排行榜类型
	 */
	public Field(int sortType, int desc) {
		this(TYPE_RANKING, sortType, desc, new SimpleStock(-1, ""));
	}

	private Field(Parcel source) {
		this.type = source.readInt();
		this.sortType = source.readInt();
		this.desc = source.readInt();
		mStocks = new ArrayList();
		// Uses Field's class loader so the SimpleStock elements can be rebuilt from the parcel.
		source.readList(mStocks, getClass().getClassLoader());
	}

}
