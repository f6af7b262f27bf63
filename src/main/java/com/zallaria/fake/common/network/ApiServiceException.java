/*
 * Runtime exception for API failures, carrying either a wrapped cause with a status code or a
 * message.
 */
package com.zallaria.fake.common.network;

public final class ApiServiceException extends RuntimeException {
    private Integer code;

    public ApiServiceException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    /**
     * The message becomes a Throwable cause, so the code field stays null here.
     */
    public ApiServiceException(String message) {
        super(new Throwable(message));
    }

}
