/*
 * Contract returning two skill ID lists: main-chart and sub-chart.
 */
package com.velvono.quote.chart.presenter;

import java.util.List;

public interface IGetCheckedIndexCallback {
    List<String> getMainSkillList();

    List<String> getSubSkillList();
}
