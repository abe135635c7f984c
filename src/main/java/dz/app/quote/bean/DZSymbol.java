/*
 * Identifies one security by market id and code; toString prints it as, for example, [23,301666].
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

//{"market_id":23,"code":"301666"},
public class DZSymbol extends DZBaseBean {

    public int market_id;///< 所属市场id
    public String code;///< 股票代码

    /**
     * The no-arg form marks an unset symbol with market -1 and an empty code instead of 0 and
     * null.
     */
    public DZSymbol() { this(-1, ""); }

    public DZSymbol(int market_id, String code) {
        this.market_id = market_id;
        this.code = code;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + market_id + ',' + code + ']';
    }
}
