/*
 * Callbacks through which HSHKFundFlowPresenter delivers converted fund-flow stocks: a
 * single-symbol request triggers both onUpdateFundFlow overloads in turn, and a list request
 * triggers onUpdateFundFlowList.
 */
package com.dz.app.main.market.hkstock.hkhs.presenter;

import com.dz.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;
import com.velvono.common.BaseView;

import java.util.List;

public interface IFundFlowListener extends BaseView<HSHKFundFlowPresenter> {
    void onUpdateFundFlowList(List<HSHKBaseStock> list);

    void onUpdateFundFlow(HSHKBaseStock data, boolean isNorth);

    void onUpdateFundFlow(HSHKBaseStock data, int type);

    void onUpdateFundChart(List<FundFlowData> list, boolean isToday);

    void onUpdateStockChart(List<FundFlowData> list);
}
