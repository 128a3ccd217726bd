/*
 * Holds the custom permission name string used by the push service.
 */
package com.example.lingla;

public final class Manifest {
    public static final class permission {
        public static final String lingla="getui.permission.GetuiService.com.example.lingla";
    }
}
