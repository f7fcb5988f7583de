/*
 * Holds the package's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.braveto.hekaplus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.braveto.hekaplus.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.braveto.hekaplus.permission.JPUSH_MESSAGE";
    }
}
