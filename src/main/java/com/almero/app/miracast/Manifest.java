/*
 * Holds a permission name string inside a nested permission class.
 */
package com.almero.app.miracast;

public final class Manifest {
    public static final class permission {
        public static final String READ_DHCP_INFO="com.qualcomm.permission.READ_DHCP_INFO";
    }
}
