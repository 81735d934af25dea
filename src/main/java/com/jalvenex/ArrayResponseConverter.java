/*
 * Turns a JSON array into a typed value, throwing on failure.
 */
package com.jalvenex;

import org.json.JSONArray;

public interface ArrayResponseConverter<T> {
    T convert(JSONArray model) throws Exception;
}
