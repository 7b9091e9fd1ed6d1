package com.example.zonawifimanager.Model;

import com.orm.SugarRecord;

/**
 * A saved setting, e.g. key "language" with value "ina" or "eng", or key "paymethod".
 */
public class Config extends SugarRecord {
    public String key;
    public String value;

    public Config() {
    }

    public Config(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
