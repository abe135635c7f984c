/*
 * Holds a price-spread table for one code: a starting price plus a list of rows, each pairing an
 * upper price bound with an int value.
 */
package dz.app.quote.bean;

import dz.app.quote.DZBaseBean;

import java.util.List;

public class DZSpreadTable extends DZBaseBean {

    /**
     * One row; `price_to` and `value` default to 0.0 and 0 when absent.
     */
    public static class DZSpreadTableItem extends DZBaseBean {
        public double price_to;
        public int value;
    }

    public double price_from;
    public String code;   // 证券代码

    public List<DZSpreadTableItem> items;

    @Override
    public boolean hasData() {
        // A null `items` list and an empty one are both treated as no data.
        return null != items && items.size() > 0;
    }
}
