/*
 * Lifecycle hooks named after Activity and Fragment stages, plus fragment shown and hidden events,
 * for business objects to implement.
 */
package com.velvono.http;

public interface BusinessLifeCycleCallback {
     void onCreate();
     void onStart();
     void onResume();
     void onPause();
     void onStop();
     void onDestroy();
     void onDestroyView();
     void onFragmentShown();
     void onFragmentHidden();
}
