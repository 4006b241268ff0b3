/*
 * Holds the name of the app's package-scoped C2D_MESSAGE permission as a string constant.
 */
package com.welvoza.shopapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welvoza.shopapp.permission.C2D_MESSAGE";
    }
}
