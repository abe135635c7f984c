/*
 * Holds one instrument's identity (market id and code, kept by SymbolMark), its names in several
 * scripts, its decimal precision, last close, price and best bid/ask. The fields are filled from a
 * full ViewQuotation snapshot through copy and copyOnly, from a ViewStock, or from a live push
 * through copyPush, which touches only the fast-changing fields. Two flags travel with the data:
 * isPriceNaN marks that the last quote had no price, and isCopyPush follows the push state.
 * Parceling writes fields in a fixed order that the Parcel constructor must read back in the same
 * order. Equality and hashing use only market id and code.
 */
package com.dz.app.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.common.BUtils;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ICopyPushState;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewStock;
import com.velvono.quote.entity.ViewSymbol;
import com.velvono.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseStock extends SymbolMark implements ICopyPushState {
    /**
     * A single shared placeholder with empty code, so isSameAs never matches it and equals is true
     * only against itself.
     */
    public static final BaseStock EMPTY = BaseStock.create("--", "", -1,
            3, Double.NaN, Double.NaN);

    public static final Parcelable.Creator<BaseStock> CREATOR = new Parcelable.Creator<BaseStock>() {
        @Override
        public BaseStock createFromParcel(Parcel source) {
            return new BaseStock(source);
        }

        @Override
        public BaseStock[] newArray(int size) {
            return new BaseStock[size];
        }
    };

    public String name;
    public String cnName;
    public String twName;
    public String enName;
    public String tradeCode; // 交易代码
    public String commodityCode; // 币种
    public int tradeTimeId;
    public int stockType;
    public int dec = 2; // 小数位精度
    public double price = Double.NaN;
    public double lastClose = Double.NaN; // 昨日收盘价
    public double buyPrice0 = Double.NaN;
    public double sellPrice0 = Double.NaN;
    public String time;
    private boolean isCopyPush = false;
    private boolean isSelected = false;
    /**
     * Starts true and becomes false only when a non-NaN price is copied in.
     */
    private boolean isPriceNaN = true; // 被覆盖后的没有价格的数据时，此值为true

    /**
     * Uses one name for all four name fields and seeds bid and ask from the price, so a
     * placeholder shows the same value everywhere.
     */
    public static BaseStock create(String stockName, String stockCode, int marketId, int dec, double price,
            double prevClose) {
        BaseStock stock = new BaseStock();
        stock.name = stockName;
        stock.cnName = stockName;
        stock.twName = stockName;
        stock.enName = stockName;
        stock.marketId = marketId;
        stock.code = stockCode;
        stock.stockType = -1;
        stock.dec = dec;
        stock.price = price;
        stock.lastClose = prevClose;
        stock.time = DateTimeUtils.getLocalTime();
        stock.tradeTimeId = 0;
        stock.sellPrice0 = price;
        stock.buyPrice0 = price;
        return stock;
    }

    public BaseStock(SimpleStock stock) {
        super(stock.marketId, stock.code);
    }

    public BaseStock() {
        super(-1, "");
    }

    public BaseStock(int marketId, String code) {
        super(marketId, code);
    }

    /**
     * Precision comes from the market rather than from a quote; cnName stays null until a quote is
     * copied.
     */
    public BaseStock(int marketId, String code, String name, String twName, String enName, int tradeTimeId) {
        super(marketId, code);
        this.name = name;
        this.twName = twName;
        this.enName = enName;
        this.tradeTimeId = tradeTimeId;
        dec = Stocks.getDecByMarket(this.marketId);
    }

    /**
     * Copies every field of this class, including the selection and push flags, but not exchangeId
     * or symbolFlag.
     */
    public void copy(BaseStock baseStock) {
        marketId = baseStock.marketId;
        code = baseStock.code;
        name = baseStock.name;
        cnName = baseStock.cnName;
        twName = baseStock.twName;
        enName = baseStock.enName;
        dec = baseStock.dec;
        tradeCode = baseStock.tradeCode;
        stockType = baseStock.stockType;
        price = baseStock.price;
        buyPrice0 = baseStock.buyPrice0;
        sellPrice0 = baseStock.sellPrice0;
        lastClose = baseStock.lastClose;
        time = baseStock.time;
        commodityCode = baseStock.commodityCode;
        tradeTimeId = baseStock.tradeTimeId;
        blockId = baseStock.blockId;
        idtype = baseStock.idtype;
        isSelected = baseStock.isSelected;
        isCopyPush = baseStock.isCopyPush;
        isPriceNaN = baseStock.isPriceNaN;
    }

    /**
     * A null view is ignored; cnName, bid/ask, time and the flags keep their current values.
     */
    public void copy(ViewStock viewStock) {
        if (viewStock == null) {
            return;
        }
        marketId = viewStock.getMarketId();
        code = viewStock.getCode();
        price = viewStock.getPrice();
        lastClose = viewStock.getLastClose();
        name = viewStock.getName();
        twName = viewStock.getNameTw();
        enName = viewStock.getNameEn();
        dec = viewStock.getDec();
        exchangeId = viewStock.getExchangeId();
    }

    /**
     * Updates only when market id and non-empty code match, so a quote for another instrument
     * leaves this one unchanged.
     */
    public void copy(ViewQuotation vq) {
        if (this.isSameAs(vq)) {
            copyOnly(vq);
        }
    }

    /**
     * Runs no identity check; copySymbolDetail goes first so the market id used for the close
     * lookup is the quote's own. lastClose is taken only when it is 0 or NaN, so a close already
     * held survives later snapshots; Chinese futures use the previous settlement price instead of
     * the previous close. A NaN bid, ask or price keeps the old value, and a NaN price only raises
     * isPriceNaN.
     */
    public void copyOnly(ViewQuotation viewQuotation) {
        copySymbolDetail(viewQuotation);

        if (lastClose == 0 || Double.isNaN(lastClose)) {
            boolean isSettlePrice = Stocks
                    .isFutures(viewQuotation.getMarketId())
                    && MarketUtils.isCNFutures(BUtils.getApp(), viewQuotation.getMarketId());
            lastClose = isSettlePrice ? viewQuotation.getPrevSettle() : viewQuotation.getPrevClose();
        }
        ViewQuotation.VolumePrice buyPrice = viewQuotation.getBuy(0);
        ViewQuotation.VolumePrice sellPrice = viewQuotation.getSell(0);
        if (buyPrice != null && !Double.isNaN(buyPrice.getPrice())) {
            buyPrice0 = buyPrice.getPrice();
        }
        if (sellPrice != null && !Double.isNaN(sellPrice.getPrice())) {
            sellPrice0 = sellPrice.getPrice();
        }
        if (Double.isNaN(viewQuotation.getPrice())) {
            isPriceNaN = true;
        } else {
            isPriceNaN = false;
            price = viewQuotation.getPrice();
        }
    }

    public void copySymbolDetail(ViewQuotation viewQuotation) {
        // The display name is chosen by TransferUtils from the simplified, traditional and English
        // names.
        name = TransferUtils.transferName(
                viewQuotation.getName(), 
                viewQuotation.getTraditionalName(), 
                viewQuotation.getEnglishName());
        cnName = viewQuotation.getShortName();
        twName = viewQuotation.getTraditionalName();
        enName = viewQuotation.getEnglishName();
        marketId = viewQuotation.getMarketId();
        code = viewQuotation.getCode();
        // Depends on marketId being assigned first.
        stockType = Stocks.getStockType(marketId);
        tradeCode = viewQuotation.getTradeCode();
        dec = viewQuotation.getDec();
        time = viewQuotation.getTime();
        commodityCode = viewQuotation.getCurrencyCode();
        tradeTimeId = viewQuotation.getTradeTimeId();
        exchangeId = viewQuotation.getExchangeId();
        symbolFlag = viewQuotation.getSymbolFlag();
    }
    
    /**
     * Builds a ViewStock from identity, name, price, close and precision; the two other numeric
     * arguments are NaN and the flag is false.
     */
    public ViewStock createViewStock() {
        return ViewStock.Companion.newIndex(marketId, code, name, price, lastClose, Double.NaN, Double.NaN, dec, false);
    }

    public ViewSymbol create() {
        return new BaseStockImpl(this);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. time, exchangeId and symbolFlag
     * are not in the parcel, so a restored object has time null and the other two as the base
     * constructor set them.
     */
    private BaseStock(Parcel in) {
        super(-1, "");
        marketId = in.readInt();
        code = in.readString();
        name = in.readString();
        cnName = in.readString();
        twName = in.readString();
        enName = in.readString();
        tradeCode = in.readString();
        commodityCode = in.readString();
        tradeTimeId = in.readInt();
        stockType = in.readInt();
        dec = in.readInt();
        price = in.readDouble();
        buyPrice0 = in.readDouble();
        sellPrice0 = in.readDouble();
        lastClose = in.readDouble();
        blockId = in.readInt();
        idtype = in.readInt();
        // The array length must match the three booleans written, in the same order.
        boolean[] bools = new boolean[3];
        in.readBooleanArray(bools);
        isSelected = bools[0];
        isCopyPush = bools[1];
        isPriceNaN = bools[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(marketId);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(cnName);
        dest.writeString(twName);
        dest.writeString(enName);
        dest.writeString(tradeCode);
        dest.writeString(commodityCode);
        dest.writeInt(tradeTimeId);
        dest.writeInt(stockType);
        dest.writeInt(dec);
        dest.writeDouble(price);
        dest.writeDouble(buyPrice0);
        dest.writeDouble(sellPrice0);
        dest.writeDouble(lastClose);
        dest.writeInt(blockId);
        dest.writeInt(idtype);
        dest.writeBooleanArray(new boolean[] { isSelected, isCopyPush, isPriceNaN });
    }

    public String getMark() {
        return Stocks.getMarkString(marketId);
    }

    /**
     * Returns a ratio, not a percentage: price 10.5 against a close of 10 gives 0.5 / 10 = 0.05. A
     * zero price or close gives 0 rather than -1 or infinity.
     */
    public double getChangePct() {
        if (Double.isNaN(price) || Double.isNaN(lastClose)) {
            return Double.NaN;
        }
        if (lastClose == 0f || price == 0f) {
            return 0.0;
        }
        return (price - lastClose) / lastClose;
    }

    /**
     * Uses the same guards as getChangePct: price 10.5 against 10 gives 0.5, and a zero on either
     * side gives 0.
     */
    public double getChange() {
        if (Double.isNaN(price) || Double.isNaN(lastClose)) {
            return Double.NaN;
        }
        if (lastClose == 0 || price == 0) {
            return 0.0;
        }
        return price - lastClose;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof BaseStock) {
            return isSameAs((BaseStock) obj);
        } else {
            return false;
        }
    }

    /**
     * Matches equals, since equal objects share market id and code. For example, market 1 with
     * code "A" gives 31 * 1 + 65 = 96.
     */
    @Override
    public int hashCode() {
        return 31 * marketId + (code == null ? 0 : code.hashCode());
    }

    public SimpleStock getSimpleStock() {
        return new SimpleStock(marketId, code);
    }

    /**
     * An empty own code never matches, so two instances with empty codes are not equal.
     */
    public boolean isSameAs(BaseStock that) {
        return that != null && this.marketId == that.marketId && !TextUtils.isEmpty(code)
                && code.equals(that.code);
    }

    public boolean isSameAs(ViewSimpleStock that) {
        return that != null && this.marketId == that.getMarketId() && !TextUtils.isEmpty(code)
                && code.equals(that.getCode());
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void setCopyPushState(boolean isCopyPush) {
        this.isCopyPush = isCopyPush;
    }

    /**
     * Changes only price, time and bid/ask; lastClose and dec keep their snapshot values. A NaN
     * price keeps the old price and leaves isPriceNaN as it was. The true set with the price is
     * then overwritten by the quotation's own push state, so the final flag always follows the
     * quotation.
     */
    public void copyPush(ViewQuotation quotation) {
        if (quotation != null) {
            if (!Double.isNaN(quotation.getPrice())) {
                price = quotation.getPrice();
                isPriceNaN = false;
                isCopyPush = true;
            }
            if (!TextUtils.isEmpty(quotation.getTime())) {
                time = quotation.getTime();
            }
            ViewQuotation.VolumePrice buyPrice = quotation.getBuy(0);
            ViewQuotation.VolumePrice sellPrice = quotation.getSell(0);
            if (buyPrice != null && !Double.isNaN(buyPrice.getPrice())) {
                buyPrice0 = buyPrice.getPrice();
            }
            if (sellPrice != null && !Double.isNaN(sellPrice.getPrice())) {
                sellPrice0 = sellPrice.getPrice();
            }
            this.setCopyPushState(quotation.isCopyPush());
            // 此处不复制 lastClose、dec
        }
    }

    @Override
    public boolean isCopyPush() {
        return isCopyPush;
    }

    public boolean isPriceNaN() {
        return isPriceNaN;
    }

    public void setPriceNaN(boolean priceNaN) {
        isPriceNaN = priceNaN;
    }

    @Override
    public void clearCopyPushState() {
        this.isCopyPush = false;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + this.exchangeId + "," + this.marketId + ", " + this.code + "/" + this.commodityCode + ", "
                + this.name + "]";
    }

    /**
     * With zeros in place, getChange and getChangePct return 0 instead of NaN; isPriceNaN is not
     * reset.
     */
    public void formatValueNaN() {
        this.price = 0;
        this.lastClose = 0;
        this.buyPrice0 = 0;
        this.sellPrice0 = 0;
    }

    /**
     * Picks the display name again from the stored simplified, traditional and English names.
     */
    public String getCurrentName() {
        return TransferUtils.transferName(name, twName, enName);
    }

    /**
     * Unlike EMPTY, returns a new object whose code is "--", so two such placeholders are equal to
     * each other.
     */
    public static BaseStock createEmpty() {
        return create("--", "--", -1, 3, Double.NaN, Double.NaN);
    }

    public static List<BaseStock> createEmptyList(int count) {
        // Math.max keeps a negative count from throwing on the capacity; the loop then adds
        // nothing.
        ArrayList<BaseStock> list = new ArrayList<>(Math.max(0, count));
        for (int i = 0; i < count; ++i) {
            list.add(createEmpty());
        }
        return list;
    }
    
    /**
     * Returns a new instance with the same fields that copy(BaseStock) transfers, again without
     * exchangeId and symbolFlag.
     */
    public BaseStock copy() {
        BaseStock stock = new BaseStock();
        stock.name = name;
        stock.cnName = cnName;
        stock.twName = twName;
        stock.enName = enName;
        stock.code = code;
        stock.tradeCode = tradeCode;
        stock.marketId = marketId;
        stock.stockType = stockType;
        stock.dec = dec;
        stock.price = price;
        stock.buyPrice0 = buyPrice0;
        stock.sellPrice0 = sellPrice0;
        stock.lastClose = lastClose;
        stock.isSelected = isSelected;
        stock.time = time;
        stock.commodityCode = commodityCode;
        stock.tradeTimeId = tradeTimeId;
        stock.blockId = blockId;
        stock.idtype = idtype;
        stock.isCopyPush = isCopyPush;
        stock.isPriceNaN = isPriceNaN;
        return stock;
    }

}
