/*
 * Exposes one permission name, RESPONSE, as a string constant.
 */
package com.solnetec.tomtom.tomtombridgeappstore;

public final class Manifest {
    public static final class  permission {
        public static final String RESPONSE="com.solnetec.content.test.RESPONSE";
    }
}
