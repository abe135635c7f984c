/*
 * Fetches block-ranking lists for several ranking types at once and reports them to an
 * IHotComposite listener. requestHotMoreSymbolList is the public entry point. It fixes the mode to
 * HOT_MORE and delegates to requestHotSymbolList, which sends one requestBlockRanking per key of
 * the Parameter array. All callbacks of one call share a single SparseArray, so each report
 * carries the type that just arrived plus every type collected so far.
 */
package com.dz.app.main.market.presenter;

import android.content.Context;
import android.util.SparseArray;

import com.dz.app.main.market.fragment.Parameter;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewBlock;

import java.util.ArrayList;
import java.util.List;

public class CompositePresenter {

  /**
   * These are the only two mode ids the callbacks act on. With any other hotId the listener is
   * never called, and empty or error results are not stored.
   */
  private static final int HOT_HOME = 0;
  private static final int HOT_MORE = 1;

  /**
   * 获取热点板块LIST
   */
  private void requestHotSymbolList(int marketId, int blockTypeId, SparseArray<Parameter> typeArray,
      final int hotId, IHotComposite iHotComposite) {
    // A null array makes the whole call a no-op, so no request is sent and no callback fires.
    if (null == typeArray) {
      return;
    }
    NewQuotationPresenter presenter = new NewQuotationPresenter(
        GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
    // Each key is used twice: as the request type passed to requestBlockRanking, and as the slot
    // in the result array that the listener reads.
    int[] keys = BUtils.keys(typeArray);
    // This array is shared by every callback of this call and fills up as responses arrive. Before
    // all keys have answered, a listener sees partial results, for example one filled slot out of
    // three.
    final android.util.SparseArray<java.util.List<ViewBlock>> array = new android.util.SparseArray<>();
    for (final int i : keys) {
      Parameter hotP = typeArray.get(i);
      presenter.requestBlockRanking(i, marketId, hotP.sortFieldType, hotP.desc, blockTypeId,
          hotP.begin, hotP.count, new IUpdatable<ViewBlock>() {

            @Override
            public void onUpdateDataList(List<ViewBlock> list, int size, String feedback) {
              if (iHotComposite != null) {
                // Data is stored before the mode check, unlike in the empty and error branches
                // below.
                array.put(i, list);

                if (isHotHomeMode(hotId) || isHotMoreMode(hotId)) {
                  iHotComposite.onUpdateHotSymbolList(i, array, hotId);
                }
              }
            }

            @Override
            public void onUpdateEmptyList(String feedback) {
              if (iHotComposite != null) {
                if (isHotHomeMode(hotId) || isHotMoreMode(hotId)) {
                  // An empty list is stored here and in the error branch, so the listener still
                  // gets a slot for this type instead of a missing key.
                  array.put(i, new ArrayList<ViewBlock>());
                  iHotComposite.onUpdateHotSymbolList(i, array, hotId);
                }
              }
            }

            @Override
            public void onUpdateError(int code, String feedback) {
              if (iHotComposite != null) {
                if (isHotHomeMode(hotId) || isHotMoreMode(hotId)) {
                  array.put(i, new ArrayList<ViewBlock>());
                  iHotComposite.onUpdateHotSymbolList(i, array, hotId);
                }
              }
            }
          });
    }
  }

  private boolean isHotHomeMode(int hotId) {
    return hotId == HOT_HOME;
  }

  private boolean isHotMoreMode(int hotId) {
    return hotId == HOT_MORE;
  }

  public interface IHotComposite {

    int getListSize();

    void onUpdateHotSymbolList(int type,
        android.util.SparseArray<java.util.List<ViewBlock>> hotCompositeList, int hotId);

    Context getViewContext();
  }

  public void requestHotMoreSymbolList(int marketId, int blockTypeId,
      SparseArray<Parameter> typeArray, IHotComposite iHotComposite) {
    requestHotSymbolList(marketId, blockTypeId, typeArray, HOT_MORE, iHotComposite);
  }
}
