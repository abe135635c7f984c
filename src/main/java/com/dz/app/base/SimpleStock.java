/*
 * Parcelable stock identifier built on SymbolMark from a market id, a code and an id type.
 * Constructors route through the three-argument one, which sets pushType to 1 and derives blockId
 * from the id type.
 */
package com.dz.app.base;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.velvono.quote.entity.ViewSimpleStock;

public class SimpleStock extends SymbolMark {

    public static final Parcelable.Creator<SimpleStock> CREATOR = new Parcelable.Creator<SimpleStock>() {
        @Override
        public SimpleStock createFromParcel(Parcel source) {
            return new SimpleStock(source);
        }

        @Override
        public SimpleStock[] newArray(int size) {
            return new SimpleStock[size];
        }
    };

    /**
     * Shared placeholder: market -1, empty code, id type 1; the field is public and not final.
     */
    public static SimpleStock EMPTY = new SimpleStock(-1, "");

    public SimpleStock(int marketId, String code) {
        this(marketId, code, 1);
    }

    /**
     * For id type 3 the market id doubles as the block id, e.g. (5, "", 3) gives blockId 5; any
     * other type gives 0.
     */
    public SimpleStock(int marketId, String code, int idtype) {
        super(marketId, code);
        this.idtype = idtype;
        pushType = 1;
        int blockId = 0;
        if (idtype == 3) {
            blockId = this.marketId;
        }
        this.blockId = blockId;
    }

    public SimpleStock(int marketId, int idtype) {
        this(marketId, "", idtype);
    }

    public SimpleStock(@NonNull SimpleStock that) {
        this(that.marketId, that.code, that.idtype);
    }

    public SimpleStock(ViewSimpleStock that) {
        this(that.getMarketId(), that.getCode(), that.getIdType());
    }

    /**
     * Only the superclass reads the parcel, so it restores all parcelled fields.
     */
    public SimpleStock(Parcel in) {
        super(in);
    }

    @Override
    @NonNull
    public String toString() {
        // The string form is the key from SymbolMark.
        return getKey();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * A null argument is ignored; only marketId, code and idtype are copied, while blockId and
     * pushType keep their values.
     */
    public void copy(SimpleStock that) {
        if (that != null) {
            this.marketId = that.marketId;
            this.code = that.code;
            this.idtype = that.idtype;
        }
    }

}
