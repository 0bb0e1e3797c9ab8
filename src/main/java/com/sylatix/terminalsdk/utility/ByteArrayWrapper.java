package com.sylatix.terminalsdk.utility;

import java.util.Arrays;

/**
 * A growable byte array.
 */
public class ByteArrayWrapper {

    private byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    public void append(byte[] more) {
        byte[] joined = Arrays.copyOf(bytes, bytes.length + more.length);
        System.arraycopy(more, 0, joined, bytes.length, more.length);
        bytes = joined;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
