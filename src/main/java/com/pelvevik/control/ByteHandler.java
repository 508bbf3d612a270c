/*
 * Declares a single callback that receives a pair of bytes, first then second.
 */
package com.pelvevik.control;

public interface ByteHandler {
    public void handle(byte first, byte second);
}
