package com.dz.app.main.userset.presenter;

import com.dz.app.main.userset.bean.VersionBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

/**
 * Pairs the settings screen presenter with its view for the version check flow.
 */
public interface SetContract {

    interface Presenter extends BasePresenter {

        /**
         * Requests the version info from the server; the result is delivered through
         * {@link View#hintUpdate(VersionBean, boolean, boolean)}.
         */
        public void getVersion();

        /**
         * Requests the version info from the server; the result is delivered through
         * {@link View#showNewestVersion(String, boolean)}.
         */
        public void getNewestVersion();

    }

    /**
     * A presenter call reports through one callback: the automatic check through hintUpdate, the
     * manual check through showNewestVersion.
     */
    interface View extends BaseView<SetContract.Presenter> {

        /**
         * show the newest version info in UI.
         * @param newestVersionNumber the version number to show, empty if there is no newer version.
         * @param hasNewerVersion indicate if a new version exists in the server.
         */
        public void showNewestVersion(String newestVersionNumber, boolean hasNewerVersion);

        /**
         * Receives the server message once a failed request has used up its retries or retry is
         * turned off.
         */
        public void showMessage(String msg);

        /**
         * prompt the user to update.
         * @param bean a bean representing version info returned from service.
         * @param mustUpdate indicate the current version is below the forced upgrade version set by server.
         * @param hasUpgrade indicate if a newer version need to upgrade
         */
        public void hintUpdate(VersionBean bean, boolean mustUpdate, boolean hasUpgrade);

    }

    /**
     * No-op view, so a caller can override only the callbacks it needs.
     */
    public static class SimpleView implements View {
        @Override
        public void showNewestVersion(final String newestVersionNumber, final boolean hasNewerVersion) {

        }

        @Override
        public void showMessage(final String msg) {

        }

        @Override
        public void hintUpdate(final VersionBean bean, final boolean mustUpdate, final boolean hasUpgrade) {

        }

        @Override
        public void setPresenter(final Presenter presenter) {

        }
    }
}
