package dz.app.quote.bean;

/**
 * CBBC牛熊证
 */
public class DZWarrantCBBC extends DZQuoteSnapshots {
}
