/*
 * Holds integer status codes for network request outcomes; the class cannot be instantiated beyond
 * its INSTANCE.
 */
package com.zallaria.fake.common.network;

public final class NetRequestStatus {

    public static final NetRequestStatus INSTANCE = new NetRequestStatus();

    /**
     * Local outcome codes, kept apart from the 403 expiry code.
     */
    public static final int SUCCESS = 1;
    public static final int NETWORK_ERROR = 1001;
    public static final int SERVER_ERROR = 1002;
    public static final int PARSE_ERROR = 1003;
    public static final int UNKNOWN_ERROR = 1004;
    public static final int OVERDUE = 403;

    private NetRequestStatus() {
    }
}
