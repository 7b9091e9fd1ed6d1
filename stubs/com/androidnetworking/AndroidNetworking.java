// Stand-in for Fast Android Networking: entry point for GET/POST requests and the bandwidth figure.
package com.androidnetworking;

public class AndroidNetworking {
    private static volatile int currentBandwidth = 0;

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    /** Kbit/s of the last completed request (bytes sent and received over its duration), 0 before any. */
    public static int getCurrentBandwidth() {
        return currentBandwidth;
    }

    static void recordBandwidth(long bytes, long millis) {
        currentBandwidth = (int) (bytes * 8 / Math.max(1, millis)); // bits per ms == kbit/s
    }
}
