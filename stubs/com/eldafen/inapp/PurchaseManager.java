// Stand-in for the in-app purchase (billing) manager: it keeps the last text handed to it and
// grants nothing.
package com.eldafen.inapp;

public class PurchaseManager {
    public static String lastLicense;

    public static void updateLicense(String license) {
        lastLicense = license;
    }
}
