/*
 * Keeps the remote API's base address in one mutable static field.
 */
package com.example.zonawifimanager.Model;

public class Base {
    public static String Url = "https://api.wifi-service.example/";

}
