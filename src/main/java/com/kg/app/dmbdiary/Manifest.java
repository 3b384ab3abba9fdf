/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.kg.app.dmbdiary;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.kg.app.dmbdiary.permission.C2D_MESSAGE";
    }
}
