package com.sylatix.terminalsdk.iso8825;

import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.utility.ByteArrayWrapper;

/**
 * A BER-TLV data object.
 */
public class BerTlv {

    private final Tag tag;
    private final ByteArrayWrapper valueBytes;
    private final byte[] lengthBytes;
    private final Object value;
    private final boolean constructed;

    public BerTlv(Tag tag, ByteArrayWrapper valueBytes, byte[] lengthBytes, Object value, boolean constructed) {
        this.tag = tag;
        this.valueBytes = valueBytes;
        this.lengthBytes = lengthBytes;
        this.value = value;
        this.constructed = constructed;
    }
}
