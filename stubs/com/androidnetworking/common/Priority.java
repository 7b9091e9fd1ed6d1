// Stand-in for Fast Android Networking: request priority (requests run in arrival order; only the level the app uses).
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
