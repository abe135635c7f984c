/*
 * Fetches pages of paired quotations and turns them into AHADRStock rows for an IUpdatable caller.
 * Each public method picks a sort type and calls the private requestAHSymbolList, which builds a
 * NewQuotationPresenter from the configured quote URL inside ThreadUtils.requestSync and hands it
 * an inner listener. That listener zips the three parallel lists of the first ViewAh by index and
 * forwards the rows, an empty result or an error to the caller's updatable, which may be null.
 */
package com.dz.app.main.market.hkstock.adrah;

import com.dz.app.base.SimpleStock;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.IUpdatable;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.entity.ViewAh;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.ThreadUtils;

import dz.app.quote.bean.DZQuoteSnapshots;

import java.util.ArrayList;
import java.util.List;

public class AHPresenter {

    /**
     * Default order, sort type 0.
     */
    public void requestAHSymbolList(int start, int count, int desc, IUpdatable<AHADRStock> updatable) {
        this.requestAHSymbolList(0,start,count,desc,updatable);
    }

    //添加AH股排序方式 0:默认排序 1:H股果单 2:A股价格 3:H股代码
    private void requestAHSymbolList(final int sortType,final int start,final int count,final int desc,
                                     final IUpdatable<AHADRStock> updatable){
        // A new NewQuotationPresenter and listener are built for every request, so nothing is kept
        // between calls.
        ThreadUtils.requestSync(() -> {
            IUpdatable<ViewAh> listener = new IUpdatable<ViewAh>() {
                @Override
                public void onUpdateDataList(List<ViewAh> list, int totalCount, String moreBelowKey) {
                    // Only the first ViewAh is read; its A list, HK list and premium list are
                    // matched by index.
                    ViewAh viewAh = list.get(0);
                    List<ViewQuotation> dataListA = viewAh.getDataListA();
                    List<ViewQuotation> dataListHK = viewAh.getDataListHK();
                    List<Double> dataListAH = viewAh.getDataListAH();
                    // If any one of the three lists is empty, the caller gets an empty-list
                    // callback even when the others have data.
                    if(dataListA.isEmpty() || dataListHK.isEmpty() || dataListAH.isEmpty()){
                        if(updatable != null){
                            updatable.onUpdateEmptyList(moreBelowKey);
                        }
                    }else{
                        // Row count is the longer of the HK and premium lists; the A list does not
                        // extend it. Example: 20 HK quotes and 18 premiums give 20 rows, the last
                        // two with a NaN premium.
                        int length = Math.max(dataListHK.size(),dataListAH.size());
                        List<AHADRStock> ahList = new ArrayList<>(length);
                        ViewQuotation aStock,hkStock;
                        double ah;
                        // One SimpleStock instance is shared by every row of the page.
                        SimpleStock exchangeStock = new SimpleStock(
                                viewAh.getExchangeMarket(),
                                viewAh.getExchangeCode()
                        );
                        for(int i = 0;i < length;i++){
                            AHADRStock ahadrStock = new AHADRStock();
                            //防止数组越界
                            aStock = (i < dataListA.size()) ? dataListA.get(i) : ViewQuotation.Companion.create(new DZQuoteSnapshots());
                            hkStock = (i < dataListHK.size()) ? dataListHK.get(i) : ViewQuotation.Companion.create(new DZQuoteSnapshots());
                            ahadrStock.mFirstStock = aStock;
                            ahadrStock.mSecondStock = hkStock;
                            ah = i >= dataListAH.size() ? Double.NaN : dataListAH.get(i);
                            ahadrStock.premium = ah;
                            ahadrStock.exchangeStock = exchangeStock;
                            ahList.add(ahadrStock);
                        }

                        if(updatable != null){
                            updatable.onUpdateDataList(ahList,totalCount,moreBelowKey);
                        }
                    }
                }

                @Override
                public void onUpdateEmptyList(String belowKey) {
                    if(updatable != null){
                        updatable.onUpdateEmptyList(belowKey);
                    }
                }

                @Override
                public void onUpdateError(int code, String message) {
                    if(updatable != null){
                        updatable.onUpdateError(code,message);
                    }
                }
            };
            NewQuotationPresenter presenter = new NewQuotationPresenter(GlobalConfig.INSTANCE.getQuoteUrl().getUrl());
            // Sort type 2 sorts by the A price call, 1 by the HK sort call, 3 by HK code under the
            // "hk" list key, and any other value uses the default "ah_list" request.
            switch(sortType){
                //行情 A股价格排序
                case 2:
                    presenter.requestAHSymbolListByAStockSort("ah_list",start,count,desc,listener,0);
                    break;

                //行情 港股升水排序
                case 1:
                    presenter.requestAHSymbolListByHKStockSort("ah_list",start,count,desc,listener,0);
                    break;

                // H股代码排序
                case 3:
                    presenter.requestAHSymbolListByHKCodeSort("hk",start,count,desc,listener,0);
                    break;

                default:
                    presenter.requestAHSymbolList("ah_list",start,count,desc,listener,0);
            }

        });

    }

    //根据A股价格排序
    public void requestAHSymbolListByAStockSort(int start, int count, int desc, IUpdatable<AHADRStock> updatable){
        this.requestAHSymbolList(2,start,count,desc,updatable);
    }

    //根据H股港币升水排序
    public void requestAHSymbolListByHKStockSort(int start, int count, int desc, IUpdatable<AHADRStock> updatable){
        this.requestAHSymbolList(1,start,count,desc,updatable);
    }

    //根据H股代码排序
    public void requestAHSymbolListByHKCodeSort(int start, int count, int desc, IUpdatable<AHADRStock> updatable){
        this.requestAHSymbolList(3,start,count,desc,updatable);
    }

}
