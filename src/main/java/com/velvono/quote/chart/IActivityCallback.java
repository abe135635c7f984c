/*
 * Callback telling the host to update its menu for landscape or portrait.
 */
package com.velvono.quote.chart;

public interface IActivityCallback {
    void notifyMenuChanged(boolean landscape);
}
