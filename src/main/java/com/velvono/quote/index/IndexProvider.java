/*
 * Contract for listing Index entries by group name and reporting whether an Index is checked.
 */
package com.velvono.quote.index;

import com.velvono.quote.index.entity.Index;

import java.util.List;

public interface IndexProvider {

    List<Index> getIndexList(String skillAryName);

    boolean isChecked(Index index);

}
