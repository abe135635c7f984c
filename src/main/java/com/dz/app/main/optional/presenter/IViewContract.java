/*
 * Lets a view receive, for a group id, an empty state, an error, or a list.
 */
package com.dz.app.main.optional.presenter;

import com.dz.app.main.optional.entity.OptionalBean;

import java.util.List;

public interface IViewContract {

    void showEmptyOptional(int groupId);

    void showErrorOptional(int groupId);

    void showOptionalList(int groupId, List<OptionalBean> list);
}
