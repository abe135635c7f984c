/*
 * Holds one search result: the market number, the block, the code, the simplified, traditional and
 * English names, a short name, a symbol flag and a delisting indicator. `toString` builds the text
 * for every field except `sym_flag`.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

public class DZSearch extends DZBaseBean {

    public int market;              //int     市场号
    public int block;
    public String code;        // string 代码
    public String sc_name;     // 中文名称（简体）
    public String tc_name;     // 中文名称（繁体）
    public String en_name;
    public String shortname;

    /**
     * 默认值 -1
     */
    public int sym_flag = -1;
    /**
     * An int with default 0; no meaning for its values is set in this class.
     */
    public int is_delisting;

    @NonNull
    @Override
    public String toString() {
        // `sym_flag` is left out of this output, so a result's flag cannot be checked from its
        // string form.
        return "["
                + market + ", "
                + block + ", "
                + code + ", "
                + sc_name + ", "
                + tc_name + ", "
                + ", "
                + en_name + ", "
                + shortname + ", "
                + is_delisting
                + "]";
    }
}
