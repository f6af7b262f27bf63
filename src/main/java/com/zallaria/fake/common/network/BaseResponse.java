/*
 * Envelope for a JSON API reply with a nullable status code, message and typed result payload.
 * Parsing goes through the singleton Companion, which implements JsonFactory and builds the
 * envelope with Gson.
 */
package com.zallaria.fake.common.network;

import android.text.TextUtils;

import com.google.gson.Gson;

public final class BaseResponse<T> {

    /**
     * Single shared parser, reached as BaseResponse.Companion because its constructor is private.
     */
    public static final Companion Companion = new Companion();

    /**
     * Boxed so a reply that omits the code leaves it null instead of zero.
     */
    private Integer code;
    private String message;
    private T result;

    public final Integer getCode() {
        return this.code;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final T getResult() {
        return this.result;
    }

    public final void setResult(T result) {
        this.result = result;
    }

    public static final class Companion implements JsonFactory<BaseResponse<?>> {

        private Companion() {
        }

        @Override
        public BaseResponse<?> fromJson(String jsonString) {
            // Rejects both null and empty input before Gson runs.
            if (TextUtils.isEmpty(jsonString)) {
                throw new IllegalArgumentException("Json data is null");
            }
            Gson gson = new Gson();
            // The raw class erases T, so Gson fills result with generic types such as maps, lists,
            // strings or numbers rather than a specific model.
            return gson.fromJson(jsonString, BaseResponse.class);
        }

    }

}
