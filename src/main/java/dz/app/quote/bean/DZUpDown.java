/*
 * Counts of rising, falling and unchanged securities for one market and block, printed as e.g.
 * [4,0,1931,1318,84].
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

///{"market_id":"4","block_id":"0","up":"1931","down":"1318","no_change":"84"}
public class DZUpDown extends DZBaseBean {
    public int market_id;
    public int block_id;
    public int up;
    public int down;
    public int no_change;

    @NonNull
    @Override
    public String toString() {
        return "[" + market_id + ',' + block_id + ',' + up + ',' + down + ',' + no_change + ']';
    }
}
