/*
 * Nests a callback through which a caller supplies the current group id.
 */
package com.dz.app.main.optional.presenter;

public interface OptionalContract {

    interface IGetGroupIdCallback {

        int getGroupId();
    }
}
