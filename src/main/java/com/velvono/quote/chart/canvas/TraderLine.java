/*
 * A CandleLine with fill on and red stroke off, zero drawing spacing, no max/min line, and a
 * nested bean that adds nothing.
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;

public class TraderLine extends CandleLine {
	public TraderLine(Context context) {
		super(context);
		setRedStroke(false);
		setCandleLineFill(true);
	}

	@Override
	protected float getSpaceWhileDrawing() {
		return 0;
	}
	@Override
	protected boolean needDrawMaxMinLine() {
		return false;
	}
	public static class CandleLineBean extends CandleLine.CandleLineBean {

	}
}
