/*
 * Holds one block entry: its code, names, market and id, its rise figures, and a list of member
 * stocks. The first member is treated as the lead stock by getBaseStock and getDec.
 * getBaseStockForBlock turns the block itself into a BaseStock with idtype 3. create builds an
 * entry with exactly one member, which createEmptyHotStock uses for a "--" placeholder.
 */
package com.dz.app.entity;

import androidx.annotation.NonNull;

import com.dz.app.base.BaseStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.velvono.common.KeyMark;

import java.util.ArrayList;
import java.util.List;

public class HotStock implements KeyMark {

    public String BlockCode;
    public String BlockName;
    public String BlockName_T;
    public int BlockMarket;
    public int ID;

    public int type;
    public String Code;
    public int Market;
    public String StrName;
    public double AvgRise;
    public double WeightRise;

    public static final int HT_HK_INDUSTRY = 20;
    public static final int HT_HK_CONCEPT = 21;

    public List<BaseStock> stocks;

    public HotStock() {
    }

    public static HotStock create(String code, int id, String name, String sid, int marketId, double price,
                                  double lastClose, int dec) {
        // The code argument fills both BlockName and BlockName_T, and id fills BlockMarket;
        // BlockCode stays null, so getKey for such an entry passes a null code.
        HotStock st = new HotStock();
        st.BlockName = code;
        st.BlockName_T = code;
        st.BlockMarket = id;
        st.stocks = new ArrayList<>(1);
        BaseStock bst = new BaseStock();
        bst.name = name;
        bst.code = sid;
        bst.marketId = marketId;
        bst.price = price;
        bst.lastClose = lastClose;
        bst.dec = dec;

        st.stocks.add(bst);

        return st;
    }

    public BaseStock getBaseStock() {
        // Returns null when the list is null or empty; otherwise returns the first member.
        if (stocks == null || stocks.size() < 1) {
            return null;
        }
        return stocks.get(0);
    }

    @Override
    public String getKey() {
        return Stocks.getKey(BlockMarket, BlockCode);
    }

    public BaseStock getBaseStockForBlock() {
        // idtype and blockId come from the block; the display name is chosen by TransferUtils from
        // the two names, the Chinese and English names both take BlockName, and the traditional
        // name takes BlockName_T.
        BaseStock st = new BaseStock(BlockMarket, BlockCode);
        st.idtype = 3;
        st.blockId = ID;
        st.name = TransferUtils.transferName(BlockName, BlockName_T, BlockName);
        st.cnName=st.enName=BlockName;
        st.twName=BlockName_T;

        return st;

    }

    @NonNull
    @Override
    public String toString() {
        return "[" + BlockName + "," + StrName + ", " + Code + ", " + Market + ", stocks" + stocks + "]";
    }

    public int getDec() {
        // Decimal places come from the first member, falling back to 2 when there are no members.
        if (stocks != null && stocks.size() > 0) {
            return stocks.get(0).dec;
        }
        return 2;
    }

    public static HotStock createEmptyHotStock() {
        // Placeholder with "--" names, market -1, NaN prices, a null stock code and 2 decimals.
        return create("--", 0, "--", null, -1, Double.NaN, Double.NaN, 2);
    }
}
