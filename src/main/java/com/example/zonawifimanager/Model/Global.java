/*
 * Provides a process-wide key-value store in two static maps, one for strings and one for
 * integers, which any class can read or write by key.
 */
package com.example.zonawifimanager.Model;

import java.util.HashMap;
import java.util.Map;

public class Global {

    public static Map<String, String> GlobalVariable = new HashMap<String, String>();
    public static Map<String, Integer> GlobalVariableInt = new HashMap<String, Integer>();

    /**
     * Returns null when the key was never set.
     */
    public static String getGlobalVariable(String Key) {
        return GlobalVariable.get(Key);
    }

    public static void setGlobalVariable(String Key, String value) {
        GlobalVariable.put(Key, value);
    }
    /**
     * Returns 0 when the key is absent or maps to null, so a missing key looks the same as a
     * stored 0.
     */
    public static int getGlobalVariableInt(String Key) {
        if (GlobalVariableInt.get(Key) != null) {
            return GlobalVariableInt.get(Key);
        } else {
            return 0;
        }
    }

    public static void setGlobalVariableInt(String Key, int value) {
        GlobalVariableInt.put(Key, value);
    }
}
