/*
 * Exposes a Connector object carrying public colors and isUps arrays.
 */
package com.velvono.quote.chart.canvas;

public interface CandleLineConnector {

    Connector getConnector();

    class Connector {
        public int[] colors;
        public double[] isUps;
    }
}
