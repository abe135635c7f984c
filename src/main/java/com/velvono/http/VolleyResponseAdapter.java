/*
 * Reports results to a CallbackAdapter, always passing an empty createList(0) on failure: empty
 * sends EMPTY and onErrorCode sends the given code and text. With a null callback, both do
 * nothing.
 */
package com.velvono.http;

import com.velvono.common.CallbackAdapter;

import java.lang.reflect.ParameterizedType;

/**
 * 定义了{@link VolleyCompleteListener}的所有方法 自己定义接口实现上面的功能
 *
 * @param <T> 实体类
 */
public abstract class VolleyResponseAdapter<T> extends VolleyResponseListener {

  protected final CallbackAdapter<T> mCallback;

  protected VolleyResponseAdapter(CallbackAdapter<T> mCallback) {

    this.mCallback = mCallback;
  }

  protected void empty(String error) {

    if (mCallback != null) {
      mCallback.callback(mCallback.createList(0), ResponseListener.EMPTY, error);
    }
  }

  @Override
  public void onErrorCode(int code, String error) {

    if (mCallback != null) {
      mCallback.callback(mCallback.createList(0), code, error);
    }
  }

  /**
   * 子类必须传入泛型参数，通过反射获取实体类
   *
   * @return 实体类字节码
   */
  public Class<T> getTClass() {

    // Works only when the runtime class's direct superclass names T, as in new
    // JSONObjectVolleyResponseAdapter<Foo>(cb){}. For a plain new
    // JSONObjectVolleyResponseAdapter<Foo>(cb), the argument is a type variable and the cast
    // throws ClassCastException.
    ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
    return (Class<T>) type.getActualTypeArguments()[0];
  }
}
