/*
 * Holds permission names as string constants, so code can refer to them without repeating the
 * literals.
 */
package com.quamenix.saleapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quamenix.saleapp.permission.JPUSH_MESSAGE";
        public static final java.lang.String GetuiService="getui.permission.GetuiService";
    }
}
