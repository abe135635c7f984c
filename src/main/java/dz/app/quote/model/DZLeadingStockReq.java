/*
 * Builds the leading-stock request with function number 42. It carries a list of fields to return,
 * a top_n limit and at most one scope, which is either explicit symbols, market ids or block ids.
 * Each constructor fills only one of the three scope fields and leaves the others null, and
 * getBody sends the first non-null one. topN is raised to at least 1 in both constructors.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

/**
 * sf = 42 MF = 2
 * <p>
 * 查询利好股票记录
 * q_leading_stock
 * <p>
 * 类 型： Request/Response
 *
 * 描 述： 查询利好股票记录
 * 请求参数：
 * 字段	名称	类型	描述
 * market_id	所属市场 id	Array<Int>
 * block_id	所属板块 id	Array<Int>
 * symbols	证券列表	Array<Symbol>
 * <p>
 * REQ: {"header":{"sf":42,"mf":2},"body":{"symbols":[{"code":"800000.HK","market_id":4},{"code":"800100.HK","market_id":4},{"code":"800103.HK","market_id":4},{"code":"800201.HK","market_id":4},{"code":"800207.HK","market_id":4},{"code":"800208.HK","market_id":4},{"code":"800221.HK","market_id":4},{"code":"800222.HK","market_id":4},{"code":"800223.HK","market_id":4},{"code":"800224.HK","market_id":4},{"code":"800301.HK","market_id":4},{"code":"800310.HK","market_id":4},{"code":"800320.HK","market_id":4},{"code":"800415.HK","market_id":4},{"code":"800601.HK","market_id":4},{"code":"800700.HK","market_id":4}],"fields":["symbol","sym_name","ebi"], "top_n":1}}
 * RESP: {"header":{"nid":"stkszn","rid":"600015568297423","mf":2,"sf":42,"sender":""},"body":{"ret":0,"fields":["symbol","sym_name","ebi"], "r":[[{"code":"00700.HK","market_id":4},"腾讯控股", 1], [{"code":"06808.HK","market_id":4},"高升控股", 0]]}}
 *
 **/
public class DZLeadingStockReq extends DZRequest {


    /**
     * Adds block_id to the field names inherited from DZQuoteSnapshotReq.DZField, so callers can
     * ask for the block id column.
     */
    public static class DZField extends DZQuoteSnapshotReq.DZField {
        public static final String block_id = "block_id";
    }

    public final List<String> fields;
    public final List<DZStockParams> symbols;
    public final int[] markets;// 所属市场 id	Array<Int>
    public final int[] blocks;// 所属板块 id	Array<Int>
    public final int topN;

    public DZLeadingStockReq(String sender, String receiver, List<String> fields, List<DZStockParams> stocks, int topN) {
        super(sender, receiver);
        this.fields = fields;
        this.symbols = stocks;
        this.markets = null;
        this.blocks = null;
        // Zero or negative counts become 1, e.g. a topN of -3 sends top_n 1; positive values pass
        // through unchanged.
        this.topN = topN <= 0 ? 1 : topN;
    }

    /**
     * 按市场或板块查询，block 为 true 时 ids 为板块 id，否则为市场 id
     */
    public DZLeadingStockReq(String sender, String receiver, List<String> fields, int[] ids, boolean block, int topN) {
        super(sender, receiver);
        this.fields = fields;
        this.symbols = null;
        // block set to true routes ids to blocks and false routes them to markets; the other field
        // stays null so getBody picks the intended key.
        this.markets = block ? null : ids;
        this.blocks = block ? ids : null;
        this.topN = topN <= 0 ? 1 : topN;
    }

    @Override
    public int getSf() {
        return 0x2A; //42
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        body.put("fields", createFields(fields));
        body.put("top_n", topN);


        // The scopes are checked in the order symbols, markets, blocks, so only one scope key is
        // sent; if all are null, the body holds just fields and top_n.
        if (symbols != null) {
            body.put("symbols", createSymbols(symbols));
        } else if (markets != null) {
            body.put("markets", createFields(markets));
        } else if (blocks != null) {
            body.put("blocks", createFields(blocks));
        }

        return body;
    }
}
