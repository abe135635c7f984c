/*
 * Base for beans that DZUtils.parse fills from a JSONObject or Map. The target fields default to
 * getClass().getFields(), the public fields including inherited ones, and an explicit Field[] can
 * narrow them. parseSkipNullValue passes true to DZUtils.parse for that option.
 */
package dz.app.quote;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

/**
 * json封装类基类,实现一个简单的json封装,方便使用.
 */
public abstract class DZBaseBean {

    public final void parse(Map<String, Object> json) {
        DZUtils.parse(this, getBeanFields(), json);
    }

    public final void parse(Field[] fs, Map<String, Object> json) {
        DZUtils.parse(this, fs, json);
    }

    public final void parse(JSONObject json) {
        DZUtils.parse(this, getBeanFields(), json);
    }

    public final void parse(Field[] fs, JSONObject json) {
        DZUtils.parse(this, fs, json);
    }

    public final void parseSkipNullValue(JSONObject json) {
        DZUtils.parse(this, getBeanFields(), json, true);
    }

    public Field[] getBeanFields() {
        return this.getClass().getFields();
    }

    public boolean hasData() {
        return true;
    }
}
