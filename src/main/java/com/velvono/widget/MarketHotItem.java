/*
 * A card showing a hot sector, with its name and percent change, together with its leading stock,
 * with the stock's name, change and percent change. updateView fills it from a ViewBlock. The mode
 * set by the hide and show methods decides, on each updateView call, which text views are hidden
 * and what goes into them. Up, down and even colours come from Settings at init and can be
 * replaced later; they are handed to UIUtils.getColor with each number. Names are chosen by
 * language through Transfers.
 */
package com.velvono.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvono.R;
import com.velvono.quote.Fields;
import com.velvono.quote.Settings;
import com.velvono.quote.Transfers;
import com.velvono.quote.entity.ViewBlock;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class MarketHotItem extends FrameLayout{

	public static final int TYPE_HIDE_NONE = 0;
	public static final int TYPE_HIDE_STOCK_CHANGE = 1;
	public static final int TYPE_HIDE_HOT_CHANGE_PCT = 2;
	public static final int TYPE_HIDE_STOCK_NAME = 3;

	/**
	 * The card starts in TYPE_HIDE_STOCK_CHANGE mode, so by default updateView writes the stock
	 * name into the change view.
	 */
	private int itemType = TYPE_HIDE_STOCK_CHANGE;

	private TextView hotNameView;
	private TextView hotChangePctView;
	private TextView stockNameView;
	private TextView stockChangeView;
	private TextView stockChangePctView;

	private int evenTextColor;
	private int upTextColor;
	private int downTextColor;

	public MarketHotItem(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * New colours only affect later updateView calls; text already shown keeps its colours.
	 */
	public void setUpDownEvenColor( int upColor, int downColor,int evenColor){
		evenTextColor = evenColor;
		upTextColor = upColor;
		downTextColor = downColor;
	}

	public MarketHotItem(Context context, ColorAdapter adapter) {
		super(context);
		init(context, adapter);
	}

	public MarketHotItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null);
	}

	public MarketHotItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, null);
	}

	private void init(Context context, ColorAdapter adapter) {
		setBackgroundResource(R.drawable.dz_bg_shape_conner_r4);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with this frame as its parent, so root is this frame and the
		// layout's views become its children.
		View root = inflater.inflate(R.layout.dz_item_market_hot, this);
		hotNameView = (TextView) root.findViewById(R.id.cct_name);
		hotChangePctView = (TextView) root.findViewById(R.id.cct_change_pct);
		stockNameView = (TextView) root.findViewById(R.id.stk_name);
		stockChangeView = (TextView) root.findViewById(R.id.stk_change);
		stockChangePctView = (TextView) root.findViewById(R.id.stk_change_pct);
		stockNameView.setEllipsize(TextUtils.TruncateAt.END);
		stockNameView.setSingleLine(true);
		// These Settings colours apply to every card. An adapter's colours are applied once after
		// them; its number colours last only until updateView sets the colours for each value.
		upTextColor = Settings.INSTANCE.getRedColor();
		downTextColor = Settings.INSTANCE.getGreenColor();
		evenTextColor = Settings.INSTANCE.getEvenColor();
		if (adapter != null) {
			setBackgroundResource(adapter.defaultBackgroundResId);
			hotNameView.setTextColor(adapter.defaultBlockNameColor);
			hotChangePctView.setTextColor(adapter.defaultBlockChangeColor);
			stockNameView.setTextColor(adapter.defaultStockNameColor);
			stockChangeView.setTextColor(adapter.defaultStockChangeColor);
			stockChangePctView.setTextColor(adapter.defaultStockChangePctColor);
		}
	}

	/**
	 * Each mode setter changes itemType and one view's visibility at once; updateView then applies
	 * that mode's own hiding on every call.
	 */
	public void hideHotChangePctView() {
		itemType = TYPE_HIDE_HOT_CHANGE_PCT;
		hotChangePctView.setVisibility(GONE);
	}

	public void setHotChangeTextSizeAndColor(float size,int color){
		if(hotChangePctView!=null){
			hotChangePctView.setTextSize(size);
			hotChangePctView.setTextColor(color);
		}
	}
	public void setNameTextSizeAndColor(float size,int color){
		if(hotNameView!=null){
			hotNameView.setTextSize(size);
			hotNameView.setTextColor(color);
		}
	}

	public void setStockChangeTextSizeAndColor(float size,int color){
	}
	public void setStockNameTextSizeAndColor(float size,int color){
		if(stockNameView!=null){
			stockNameView.setTextSize(size);
			stockNameView.setTextColor(color);
		}
	}

	public void setNoStockChangeMode() {
		itemType = TYPE_HIDE_STOCK_CHANGE;
		stockChangeView.setVisibility(GONE);
	}

	public void setNoStockNameMode() {
		itemType = TYPE_HIDE_STOCK_NAME;
		stockNameView.setVisibility(GONE);
	}

	public void showHotChangePctView() {
		itemType = TYPE_HIDE_NONE;
		hotChangePctView.setVisibility(VISIBLE);
	}

	public void updateView(ViewBlock viewBlock,Fields.Language language){
		if(viewBlock==null){
			return;
		}
		// The order of this table is up, down, even; it is passed to UIUtils.getColor with each
		// value.
		int[] colorArray = new int[]{upTextColor,downTextColor,evenTextColor};
		int dec = viewBlock.getDec();
		String changePct = QuoteUtils.getPercentWithSign(viewBlock.getIndexRise(), dec);
		int colorHotChange = UIUtils.getColor(getContext(), viewBlock.getIndexRise(), colorArray);
		// The block name is passed as both the first and the third candidate for Transfers.
		String hotName = transferName(language,viewBlock.getBlockName(),viewBlock.getBlockNameTw(),viewBlock.getBlockName());
		hotNameView.setTextSize(15);
		hotNameView.setText(hotName);
		hotChangePctView.setText(changePct);
		hotChangePctView.setTextColor(colorHotChange);
		String stockName = transferName(language,viewBlock.getStockName(),viewBlock.getStockNameTw(),viewBlock.getStockName());
		double realTimeChange = viewBlock.getStockChange();
		double realTimeChangePct = viewBlock.getStockChangePct();
		int colorStockChange = UIUtils.getColor(getContext(), realTimeChange, colorArray);
		stockNameView.setText(stockName);
		// The cases fall through. HIDE_HOT_CHANGE_PCT hides its view, then runs the
		// HIDE_STOCK_NAME block, which is guarded to act only in that mode, then the shared
		// default block. Only HIDE_STOCK_CHANGE stops early.
		switch (itemType) {
			case TYPE_HIDE_STOCK_CHANGE: {
				// In this mode the stock name moves into the change view, taking the name view's
				// colour list, and no change value is written.
				stockNameView.setVisibility(GONE);
				stockChangeView.setText(stockName);
				stockChangeView.setTextColor(stockNameView.getTextColors());
			}
			break;
			case TYPE_HIDE_HOT_CHANGE_PCT: {
				hotChangePctView.setVisibility(GONE);
			}
			case TYPE_HIDE_STOCK_NAME:{
				if (itemType == TYPE_HIDE_STOCK_NAME) {
					stockNameView.setVisibility(GONE);
					// This mode reuses the sector percent view for the stock price, coloured by
					// the stock's change, and overwrites the sector percent set above.
					hotChangePctView.setText(QuoteUtils.getPrice(viewBlock.getStockPrice(), dec));
					hotChangePctView.setTextColor(colorStockChange);
				}
			}
			case TYPE_HIDE_NONE:
			default: {
				stockNameView.setText(stockName);
				String change = QuoteUtils.getPrice(realTimeChange, dec);
				// keep a shown value rather than overwrite it with "--"
				if (TextUtils.equals(stockChangeView.getText().toString(), "--")
						|| !TextUtils.equals(change, "--")) {
					// Only positive changes get a "+" here; zero and negative values get no
					// prefix.
					String prefix = realTimeChange > 0 ? "+" : "";
					stockChangeView.setText( prefix + change);
					stockChangeView.setTextColor(colorStockChange);
				}
			}
			break;
		}
		// This runs in every mode, with the same rule as the change view for keeping a shown
		// value.
		String changePctText = QuoteUtils.getPercentWithSign(realTimeChangePct, dec);
		if (TextUtils.equals(stockChangePctView.getText().toString(), "--")
				|| !TextUtils.equals(changePctText, "--")) {
			int color = UIUtils.getColor(getContext(), realTimeChangePct, colorArray);
			stockChangePctView.setText(changePctText);
			stockChangePctView.setTextColor(color);
		}
	}

	/**
	 * Exactly three names are read by index; passing fewer throws ArrayIndexOutOfBoundsException.
	 */
	private String transferName(Fields.Language language,String... names){

		String finalName  = Transfers.INSTANCE.transferName(language,names[0],names[1],names[2]);
		return finalName;
	}

	/**
	 * Default styling that init applies once when an adapter is passed. The background defaults to
	 * the same shape used without an adapter; colour fields left unset are 0, which is fully
	 * transparent.
	 */
	public static class ColorAdapter {
		public int defaultBackgroundResId = R.drawable.dz_bg_shape_conner_r4;
		public int defaultBlockNameColor;
		public int defaultBlockChangeColor;
		public int defaultStockNameColor;
		public int defaultStockChangeColor;
		public int defaultStockChangePctColor;
	}
}
