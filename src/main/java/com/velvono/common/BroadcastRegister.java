/*
 * Wraps one BroadcastReceiver and one IntentFilter so a caller can listen for a set of actions,
 * either system-wide or through LocalBroadcastManager, with each Intent forwarded to a Callback.
 * The static register and registerLocal factories build the filter from the actions and register
 * at once. The caller keeps the returned object so it can call unregister later. isLocalBroadcast
 * remembers which route was used, so both unregister methods undo the matching registration.
 * Failures are logged, not thrown.
 */
package com.velvono.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvono.util.LogUtils;

public final class BroadcastRegister {

    private static final String LOG_NAME = "BroadcastRegister";

    private final IntentFilter mFilter;
    private final InnerBroadcastReceiver mReceiver;

    private final Context mContext;
    /**
     * Records the route of the last successful registration. Both unregister paths read it to pick
     * which API to call.
     */
    private boolean isLocalBroadcast = false;
    /**
     * Set only after a registration call returns without an exception. Any unregister attempt
     * resets it to false, even one that fails.
     */
    private boolean isRegistered = false;

    /**
     * Private, so instances come from the static factories, which add the actions before
     * registering.
     */
    private BroadcastRegister(Context context, BroadcastRegister.Callback callback) {
        this.mContext = context;
        this.mFilter = new IntentFilter();
        this.mReceiver = new InnerBroadcastReceiver(callback);
    }

    private void addActions(String... actions) {
        if (actions == null) return;

        for (String action : actions) {
            mFilter.addAction(action);
        }
    }

    /**
     * Registers with the system so that only senders holding the permission named by this app's
     * package plus ".permission.ALLOW_BROADCAST" reach the receiver. The null scheduler runs
     * onReceive on the main thread.
     */
    public void register() {
        try {
            String permission = mContext.getPackageName() + ".permission.ALLOW_BROADCAST";
            mContext.registerReceiver(mReceiver, mFilter, permission, null);

            isLocalBroadcast = false;
            isRegistered = true;
        } catch (Exception e) {
            LogUtils.DEBUG.e(LOG_NAME, "广播注册失败。", e);
        }
    }

    /**
     * Registers with the in-process LocalBroadcastManager, so only broadcasts sent through that
     * manager within this app reach the callback.
     */
    public void registerLocal() {
        try {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, mFilter);

            isLocalBroadcast = true;
            isRegistered = true;
        } catch (Exception e) {
            LogUtils.DEBUG.e(LOG_NAME, "广播注册失败。", e);
        }
    }

    /**
     * Branches on isLocalBroadcast: a local registration is passed to unregisterLocal, otherwise
     * the context unregisters the receiver. Exceptions, such as the one the platform throws for a
     * receiver that is not registered, are logged.
     */
    public void unregister() {
        try {
            if (isLocalBroadcast) {
                unregisterLocal();
            } else {
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(LOG_NAME, "广播注销失败。", e);
        } finally {
            isRegistered = false;
        }
    }

    /**
     * Mirror of unregister. Each method calls the other only for the other route, so every call
     * reaches exactly one platform unregister and never loops.
     */
    public void unregisterLocal() {
        try {
            if (isLocalBroadcast) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            } else {
                unregister();
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(LOG_NAME, "广播注销失败。", e);
        } finally {
            isRegistered = false;
        }
    }

    /**
     * Convenience factory that creates the wrapper, adds the actions and registers system-wide.
     * Check isRegistered on the result, because a failure is only logged.
     */
    public static BroadcastRegister register(Context context, BroadcastRegister.Callback callback,
                                             String... actions) {
        BroadcastRegister register = new BroadcastRegister(context, callback);
        register.addActions(actions);
        register.register();
        return register;
    }

    /**
     * Same steps as the system-wide factory, but registers through LocalBroadcastManager.
     */
    public static BroadcastRegister registerLocal(Context context, BroadcastRegister.Callback callback,
                                                  String... actions) {
        BroadcastRegister register = new BroadcastRegister(context, callback);
        register.addActions(actions);
        register.registerLocal();
        return register;
    }

    public boolean isLocalBroadcast() {
        return isLocalBroadcast;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public interface Callback {
        void onReceive(final Context context, final Intent intent);
    }

    /**
     * Static nested receiver that holds only the callback, not the outer wrapper. A null callback
     * turns received broadcasts into no-ops.
     */
    private static class InnerBroadcastReceiver extends BroadcastReceiver {

        private final BroadcastRegister.Callback mCallback;

        InnerBroadcastReceiver(BroadcastRegister.Callback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallback != null) {
                mCallback.onReceive(context, intent);
            }
        }
    }
}
