/*
 * Looks up Android resource IDs by name through reflection on the generated R inner classes of the
 * package held in packageName. Each typed getter passes a resource group such as "layout" or "id"
 * to getId, which reads the named static int field. initPackageName should run before any lookup
 * so IDs come from the running app's package.
 */
package com.eldafen.inapp;

import android.content.Context;

public class ResourceHelper {
    private static String packageName = "com.example.itemtestapp";

    // get the array resource ID
    public static final int getArrayId(String name) {
        return getId("array", name);
    }

    // get the color resource ID
    public static final int getColorId(String name) {
        return getId("color", name);
    }

    // get the drawable resource ID
    public static final int getDrawableId(String name) {
        return getId("drawable", name);
    }

    public static final int getRawId(String name) {
        return getId("raw", name);
    }

    private static final int getId(String group, String key) {
        int id = -1;
        Class aClass = null;
        try {
            // For group "layout" and package "a.b" this loads "a.b.R$layout", the binary name
            // Class.forName needs for a nested class.
            aClass = Class.forName(packageName + ".R$" + group);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (aClass != null) {
            try {
                // getInt(null) reads a static field, so no instance is required.
                id = aClass.getDeclaredField(key).getInt(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        // Stays -1 when the class or field is missing, with only a printed stack trace as a sign
        // of failure.
        return id;
    }

    // get the layout resource ID
    public static final int getLayoutId(String name) {
        return getId("layout", name);
    }

    public static final int getStringId(String name) {
        return getId("string", name);
    }

    public static final int getStyleId(String name) {
        return getId("style", name);
    }

    // get the view id resource ID
    public static final int getViewId(String name) {
        return getId("id", name);
    }

    public static final void initPackageName(Context context) {
        packageName = context.getPackageName();
    }
}
