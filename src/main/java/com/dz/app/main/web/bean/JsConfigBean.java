/*
 * Plain public fields for display and device settings.
 */
package com.dz.app.main.web.bean;

public class JsConfigBean {
  public String raise;
  public String deviceNo;
  public String theme;
  public String language;
  public int font_size;
  public float global_font_scale;
}
