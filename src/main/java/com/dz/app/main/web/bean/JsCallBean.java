/*
 * Generic holder that pairs a call name with a params payload of any type.
 */
package com.dz.app.main.web.bean;

public class JsCallBean<T> {
  private String name;
  private T params;

  public String getName() {
    return name;
  }

  public T getParams() {
    return params;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParams(T params) {
    this.params = params;
  }
}
