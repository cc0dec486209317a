/*
 * Defines the flashlight permission name as a constant for code references.
 */
package com.tv.castingtv;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
