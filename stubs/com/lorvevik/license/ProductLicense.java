// Stand-in for the product's licence module, which this project does not hold: it holds no key
// and refuses every licence.
package com.lorvevik.license;

public class ProductLicense {
    public static boolean write2File(byte[] data) {
        return false;
    }
}
