package dz.app.quote.bean;

/**
 * 板块领涨股数据
 * 数据部分同{@link DZQuoteSnapshots}
 */
public class DZLeadingStock extends DZQuoteSnapshots
{
    /** 灯塔板块的block_id */
	public int block_id;
}
