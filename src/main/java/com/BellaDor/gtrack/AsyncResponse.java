/*
 * Single-method callback type that receives a response string from its implementer's caller.
 */
package com.BellaDor.gtrack;

public interface AsyncResponse {
    void processFinish(String output);
}
