/*
 * Carries out the search screen's add and delete requests on the optional list by building a
 * NewOptionalPresenter with the user's session code and a one-off callback. Each request targets
 * the default all group id found through the shared helper. The callback maps a result code of 0
 * to the view's success method and any other code to its failure method, passing the list position
 * back so the view can update that row. A successful add also sends a local broadcast carrying the
 * stock's market and code.
 */
package com.dz.app.main.search;

import android.content.Context;
import android.content.Intent;

import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.optional.entity.NewOptionalBean;
import com.dz.app.main.optional.presenter.NewOptionalPresenter;
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract;
import com.dz.app.manager.AppManager;
import com.dz.common.AppUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchPresenter implements SearchContract.Presenter {

    public static final String TAG = "SearchPresenter";
    private final SearchContract.View view;

    public SearchPresenter(int groupId, SearchContract.View view) {
        this.view = view;
    }

    /**
     * Opens the helper's add-to-optional dialog for the given stock in the default all group; the
     * result lambda does nothing.
     */
    private void addToOtherGroup(SimpleStock stock) {
        // 弹出添加自选的分组选择框
        if (view != null) {
            NewOptionalPresenter.Companion companion = NewOptionalPresenter.Companion;
            int groupId = companion.getHelper().findDefaultAllGroupId();
            companion.getHelper().addOptionalDialog(view.getViewContext(), stock.marketId, stock.code, 0, groupId, (resultCode, msg) -> {
            });
        }
    }

    @Override
    public void addOptional(BaseStock stock, int position) {
        // A null view makes the request a no-op, since both the context and the result target come
        // from it.
        if (view != null) {
            int groupId = NewOptionalPresenter.Companion.getHelper().findDefaultAllGroupId();
            Context context = view.getViewContext();
            String sessionId = AppManager.INSTANCE.getSelfSessionCode(context);
            NewOptionalPresenter presenter = new NewOptionalPresenter(sessionId, new SimpleNewOptionalContract() {
                @Override
                public void onAddStock(@NotNull List<NewOptionalBean> list, int resultCode, @Nullable String resultMsg) {
                    if (resultCode == 0) {
                        view.addOptionalSuccess(position);
                        // Lets local receivers of this action learn which stock, by market id and
                        // code, was added.
                        Intent intent = new Intent("action.ADD_OPTIONAL_SUCCESS");
                        intent.putExtra("market", stock.marketId);
                        intent.putExtra("code", stock.code);
                        AppUtil.sendLocalBroadcast(context, intent);
                    } else {
                        view.addOptionalFailed(position, resultMsg);
                    }
                }
            });
            presenter.addStock(groupId, stock.marketId, stock.code);
        }
    }

    @Override
    public void deleteOptional(BaseStock stock, int position) {
        if (view != null) {
            NewOptionalPresenter presenter = new NewOptionalPresenter(AppManager.INSTANCE.getSelfSessionCode(view.getViewContext()), new SimpleNewOptionalContract() {
                @Override
                public void onDeleteStock(int groupId, @NotNull List<? extends SimpleStock> list, int resultCode, @Nullable String msg) {
                    if (resultCode == 0) {
                        view.deleteOptionalSuccess(position, msg);
                    } else {
                        view.deleteOptionalFailed(position, msg);
                    }
                }
            });
            int groupId = NewOptionalPresenter.Companion.getHelper().findDefaultAllGroupId();
            // Delete passes the stock's simple form, while add passes the market id and code
            // separately.
            presenter.deleteStock(groupId, stock.getSimpleStock());
        }
    }
}
