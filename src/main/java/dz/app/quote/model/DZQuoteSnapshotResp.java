/*
 * Parses a snapshot reply: the inherited parseList turns the body's "quotes" entries into
 * DZQuoteSnapshots objects, which are copied into a fresh dataList.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;
import dz.app.quote.bean.DZQuoteSnapshots;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * snapshot
 */
public class DZQuoteSnapshotResp extends DZResponse {
	public List<DZQuoteSnapshots> dataList = null;

	@Override
	public void parseBody(JSONObject data) {
		List<DZQuoteSnapshots> tmp =
				parseList(data, "quotes", DZQuoteSnapshots::new);
		dataList = new ArrayList<>(tmp);
	}
}
