/*
 * Contract for setting, clearing and querying a copy-push boolean state.
 */
package com.velvono.quote.entity;

public interface ICopyPushState {

    void setCopyPushState(boolean status);

    void clearCopyPushState();

    boolean isCopyPush();
}
