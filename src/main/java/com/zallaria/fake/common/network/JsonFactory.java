/*
 * Contract for building an object of type T from a JSON string.
 */
package com.zallaria.fake.common.network;

public abstract interface JsonFactory<T extends Object> {
    public abstract T fromJson(String jsonString);
}
