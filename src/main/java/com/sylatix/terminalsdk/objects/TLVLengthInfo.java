package com.sylatix.terminalsdk.objects;

/**
 * The length field of a BER-TLV object and the value length it gives.
 */
public class TLVLengthInfo {

    private final byte[] lengthBytes;

    public TLVLengthInfo(byte[] lengthBytes) {
        this.lengthBytes = lengthBytes;
    }

    public byte[] getLengthBytes() {
        return lengthBytes;
    }

    /**
     * Short form (0x00-0x7F): the byte is the length. Long form (0x8N): the
     * following bytes give the length, big-endian.
     */
    public int getExpectedNumberOfBytes() {
        if ((lengthBytes[0] & 0x80) == 0) {
            return lengthBytes[0];
        }
        int length = 0;
        for (int i = 1; i < lengthBytes.length; i++) {
            length = (length << 8) | (lengthBytes[i] & 0xFF);
        }
        return length;
    }
}
