/*
 * Renders the right-hand quote columns of the watchlist table for OptionalBean rows. getData
 * resolves each column position to a title index: index 1 shows the price, 2 the signed change
 * percent and 3 the signed change, all in the change-dependent colour, while any other index gets
 * an empty cell in the default colour. After building a cell it clears the bean's copy-push state,
 * so isCopyPush reports a pushed update only until that bean is read again. drawRow flashes a row
 * from its price when the flash setting is on, and the three drawable getters supply the up, down
 * and even row backgrounds.
 */
package com.dz.app.main.optional.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dz.app.R;
import com.dz.app.main.optional.entity.OptionalBean;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.BUtils;
import com.velvono.quote.Settings;
import com.velvono.quote.list.AbsNewSimpleRightAdapter;
import com.velvono.quote.list.IConvert;
import com.velvono.quote.list.QuoteRowTableView;
import com.velvono.util.QuoteUtils;

public class OptionalRightAdapter extends AbsNewSimpleRightAdapter<OptionalBean> {
    @Override
    public void clearCopyPushStateImpl(OptionalBean optionalBean) {
        // Null guard, so clearing on a missing bean does nothing.
        if (null != optionalBean) {
            optionalBean.clearCopyPushState();
        }
    }

    @Override
    public void drawCell(Canvas canvas, int col, int top, int bottom, int right, Paint paint, OptionalBean t) {
        // Only applies the configured fonts to the shared paint; no text is drawn here.
        GlobalConfig.INSTANCE.setPaintFonts(mContext, paint);
    }

    @Override
    public void drawRow(QuoteRowTableView<OptionalBean> table, Canvas canvas, int top, int bottom, int right, Paint paint, OptionalBean bean) {
        if (needFlashRow()) {
            // The price is the value handed to the flashing logic, and the callback paints the
            // table's default canvas colour.
            flashingRowWhilePushing(table, bean.getPrice(), bean, (index, text) -> table.drawDefaultCanvasColor(canvas));
        }
    }

    @Override
    public boolean needFlashRow() {
        return Settings.INSTANCE.getNeedFlashRow();
    }

    @Override
    public QuoteRowTableView.ColCell getData(OptionalBean data, int position) {
        int precision = data.getDec();
        int spanPrecision = data.getOtherDec();
        // The colour depends on the bean's change value and is used only for the three quote
        // columns; every other column keeps colorDef.
        int colorRange = BUtils.getColor(mContext, data.getChange(), R.attr.quote_list_item_title);
        int colorDef = BUtils.getColorByAttr(mContext, R.attr.quote_list_item_title);
        QuoteRowTableView.ColCell colCell = new QuoteRowTableView.ColCell();
        colCell.color = colorDef;
        int type = getIndexByTitle(findTitleBy(position));
        switch (type) {
            case 1: {
                colCell.color = colorRange;
                colCell.data = QuoteUtils.getPrice(data.getPrice(), precision);
                break;
            }
            case 2: {
                colCell.color = colorRange;
                // The percent uses the same precision as the price (getDec), while the change uses
                // getOtherDec, which falls back to 2 decimals when there is no live quote and dec
                // is 0.
                colCell.data = QuoteUtils.getPercentWithSign(data.getChangePct(), precision);
                break;
            }
            case 3: {
                colCell.color = colorRange;
                colCell.data = QuoteUtils.getWithSign(data.getChange(), spanPrecision);
                break;
            }
            default: {
                break;
            }
        }
        // Reading a cell consumes the push flag, so a later push must set it again before the row
        // counts as changed.
        clearCopyPushState(data);
        return colCell;
    }

    @Override
    public boolean isCopyPush(OptionalBean optionalBean) {
        // A null bean counts as pushed.
        return null != optionalBean ? optionalBean.isCopyPush() : true;
    }

    public OptionalRightAdapter(Context context,
                                IConvert<OptionalBean> convert) {
        super(context, convert);
    }

    @Override
    public int getDownResourceId() {
        return R.drawable.bg_shape_r4_quote_list_green;
    }

    @Override
    public int getEvenResourceId() {
        return R.drawable.bg_shape_r4_quote_list_gray;
    }

    @Override
    public int getUpResourcesId() {
        return R.drawable.bg_shape_r4_quote_list_red;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
