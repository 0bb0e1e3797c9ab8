package com.sylatix.terminalsdk.utility;

import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.objects.ContentType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Tests for the TLVUtility calls that need none of its hidden names.
 */
public class TLVUtilityTest {

    @Test
    public void isPrivateClassNeedsBothClassBits() {
        assertTrue(TLVUtility.isPrivateClass(new byte[]{(byte) 0xDF, 0x01}));
        assertFalse(TLVUtility.isPrivateClass(new byte[]{(byte) 0x9F, 0x02}));
        assertFalse(TLVUtility.isPrivateClass(null));
    }

    @Test
    public void isConstructedReadsBitSix() {
        assertTrue(TLVUtility.isConstructed(new byte[]{0x70}));
        assertFalse(TLVUtility.isConstructed(new byte[]{0x5A}));
        assertFalse(TLVUtility.isConstructed(null));
    }

    @Test
    public void parseTlvOfNullReportsX6F42() {
        LibraryUncheckedException e = assertThrows(LibraryUncheckedException.class,
                () -> TLVUtility.parseTlv(null, ContentType.TLV, "1"));
        assertEquals("X6F42", e.getMessage());
    }

    @Test
    public void parseTlvOfEmptyDataGivesEmptyList() {
        assertTrue(TLVUtility.parseTlv(new byte[0], ContentType.TLV, "1").isEmpty());
    }

    @Test
    public void parsingZeroPaddingWithLoggingOnGivesEmptyList() {
        TLVUtility.switchLogging(true);
        try {
            assertTrue(TLVUtility.parseTlv(new byte[]{0x00, 0x00}, ContentType.TLV, "1").isEmpty());
        } finally {
            TLVUtility.switchLogging(false);
        }
    }

    @Test
    public void getTLVLengthInfoPastTheDataReportsX6F44() {
        LibraryUncheckedException e = assertThrows(LibraryUncheckedException.class,
                () -> TLVUtility.getTLVLengthInfo(new byte[]{0x01}, 1));
        assertEquals("X6F44", e.getMessage());
    }

    @Test
    public void getTLVLengthInfoOfTruncatedLongFormReportsX6F45() {
        LibraryUncheckedException e = assertThrows(LibraryUncheckedException.class,
                () -> TLVUtility.getTLVLengthInfo(new byte[]{(byte) 0x82, 0x01}, 0));
        assertEquals("X6F45", e.getMessage());
    }
}
