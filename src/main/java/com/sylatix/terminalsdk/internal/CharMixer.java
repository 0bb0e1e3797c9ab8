// Stand-in that decodes nothing, by the owner's rule: it hands the characters
// back unchanged behind the four characters TLVUtility.decodeString skips.
package com.sylatix.terminalsdk.internal;

public final class CharMixer {

    private CharMixer() {
    }

    public static char[] mix(long key, char[] chars) {
        int length = chars != null ? chars.length : 0;
        char[] result = new char[4 + length];
        if (length > 0) {
            System.arraycopy(chars, 0, result, 4, length);
        }
        return result;
    }
}
