/*
 * Holds an ETF screener's filter choices and turns them into a DZETFParams request. The four range
 * bounds start as NaN, meaning no bound. Each list filter stores only the ids of the chosen
 * ViewItems, or null when nothing is chosen. getParams adds the sort field, direction and paging
 * window to a new request, scaling asset size by 1,000,000 and dividing the cost bounds by 100.
 * Because the class is Serializable, a filter can be passed between screens as a whole.
 */
package com.dz.app.main.market.fragment;

import com.dz.app.main.market.util.Stocks;
import com.velvono.quote.entity.ViewItem;

import dz.app.quote.model.DZQueryETFReq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ETFParameter implements Serializable {
    private double assetScaleEnd;
    private double assetScaleStart;
    private double costThanEnd;
    private double costThanStart;
    private List<String> assetsTypes;
    private List<String> investmentAreas;
    private List<String> investmentDirections;
    private List<String> publishers;
    private List<String> types;

    public ETFParameter() {
        // NaN marks a bound as unset, and getParams passes it through unchanged.
        costThanStart = Double.NaN;
        costThanEnd = Double.NaN;
        assetScaleStart = Double.NaN;
        assetScaleEnd = Double.NaN;
    }

    /**
     * Null or empty input gives null rather than an empty list; otherwise the ids keep the
     * selection order.
     */
    private List<String> parseList(List<ViewItem> list) {
        List<String> tempList = null;

        if (list != null && list.size() != 0) {
            tempList = new ArrayList<>(list.size());

            for (int i = 0; i < list.size(); i++) {
                tempList.add(list.get(i).getId());
            }
        }

        return tempList;
    }

    public DZQueryETFReq.DZETFParams getParams(int sortType, int desc, int start, int max){
        // The sort type is mapped to a field name by Stocks.getSortFieldBy. The filter lists are
        // assigned by reference, not copied.
        DZQueryETFReq.DZETFParams params = new DZQueryETFReq.DZETFParams(Stocks.getSortFieldBy(sortType), start, max, desc);
        params.types = types;
        params.publishers = publishers;
        params.assetTypes = assetsTypes;
        params.investAreas = investmentAreas;
        params.investDirections = investmentDirections;

        params.f_asset_size = new DZQueryETFReq.DZETFLowHighParams();
        // A start of 5 becomes 5 × 100 × 10000 = 5,000,000, and NaN is kept as NaN.
        params.f_asset_size.low = Double.isNaN(assetScaleStart)?assetScaleStart:assetScaleStart * 100 * 10000;
        params.f_asset_size.high = Double.isNaN(assetScaleEnd)?assetScaleEnd:assetScaleEnd * 100 * 10000;


        params.f_regular_pay = new DZQueryETFReq.DZETFLowHighParams();
        // 50 becomes 0.5; NaN divided by 100 stays NaN, so an unset bound stays unset.
        params.f_regular_pay.low = costThanStart/100.0d;
        params.f_regular_pay.high = costThanEnd/100.0d;

        return params;
    }

    /**
     * Start and end are stored as given; nothing checks that start ≤ end.
     */
    public void setAssetScale(double assetScaleStart,double assetScaleEnd){
        this.assetScaleStart = assetScaleStart;
        this.assetScaleEnd = assetScaleEnd;
    }
    public void setCostThan(double costThanStart,double costThanEnd){
        this.costThanStart = costThanStart;
        this.costThanEnd = costThanEnd;
    }

    public void setAssetsType(List<ViewItem> assetsType) {
        this.assetsTypes = parseList(assetsType);
    }

    public void setInvestmentAreas(List<ViewItem> investmentAreas) {
        this.investmentAreas = parseList(investmentAreas);
    }

    public void setInvestmentDirection(List<ViewItem> investmentDirection) {
        this.investmentDirections = parseList(investmentDirection);
    }

    public void setPublisher(List<ViewItem> publisher) {
        this.publishers = parseList(publisher);
    }

    public void setType(List<ViewItem> type){
        this.types = parseList(type);
    }
}
