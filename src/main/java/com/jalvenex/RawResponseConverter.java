/*
 * Turns a raw response string into a typed value, throwing on failure.
 */
package com.jalvenex;

public interface RawResponseConverter<T> {
    public T convert(String rawValue) throws Exception;
}
