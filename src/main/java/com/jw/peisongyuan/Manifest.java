/*
 * Declares the app's custom permission name as a nested string constant.
 */
package com.jw.peisongyuan;

public final class Manifest {
    public static final class permission {
        public static final String peisongyuan="getui.permission.GetuiService.com.jw.peisongyuan";
    }
}
