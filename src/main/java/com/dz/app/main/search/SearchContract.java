/*
 * Pairs a search screen view with a presenter that adds a stock to or removes it from the optional
 * list; the view is told, by list position, whether each action succeeded, with a message on
 * failure or delete.
 */
package com.dz.app.main.search;

import android.content.Context;

import com.dz.app.base.BaseStock;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IRootView;

public interface SearchContract {
    interface View extends BaseView<Presenter>, IRootView {

        Context getViewContext();

        void addOptionalSuccess(int position);

        void addOptionalFailed(int position, String message);

        void deleteOptionalSuccess(int position, String message);

        void deleteOptionalFailed(int position, String message);
    }

    interface Presenter extends BasePresenter {
        void addOptional(BaseStock stock, int position);

        void deleteOptional(BaseStock stock, int position);
    }
}
