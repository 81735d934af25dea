package com.jalvenex;

import org.json.JSONObject;

/**
 * NOTE (TODO) this is currently a duplicate of ArrayResponseConverter, they
 * should be merged...somehow
 */
public interface ResponseConverter<T> {
    /**
     * Takes a JSON object where ArrayResponseConverter takes an array.
     */
    T convert(JSONObject model) throws Exception;
}
