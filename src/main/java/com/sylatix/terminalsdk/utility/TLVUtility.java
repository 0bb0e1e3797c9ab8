package com.sylatix.terminalsdk.utility;

import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryCheckedException;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.internal.CharMixer;
import com.sylatix.terminalsdk.internal.ClassResolver;
import com.sylatix.terminalsdk.iso8825.BerTlv;
import com.sylatix.terminalsdk.objects.ContentType;
import com.sylatix.terminalsdk.objects.TLVLengthInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Utility functions related to TLV structures
 *
 */
public abstract class TLVUtility {

    public static int buildCode = 0;
    public static byte[] stringTable = null;
    public static int tableOffset = 0;

    private static byte[] billingBytes;

    private static long decodeKey;

    private static String emptyString;
    private static int counterA;
    private static int counterB;
    private static boolean loggingEnabled;


    private static int nestingDepth ;
    private static java.lang.StringBuilder logBuffer;


    private static BerTlv findMatchingTlv(ArrayList<BerTlv> tlvList, byte[] tagToFind) {
        try {
            ArrayList<BerTlv> currentList = tlvList;
            searchList:
            while (true) {
                Iterator<BerTlv> iterator = currentList.iterator();
                while (iterator.hasNext()) {
                    counterB = (counterA + 109) % 128;
                    BerTlv tlvObject = iterator.next();
                    byte[] table = stringTable;
                    Tag tlvTag;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> tlvClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) (tableOffset | 0x86), table[31], (byte) -table[147], methodName);
                        tlvTag = (Tag) tlvClass.getMethod((String) methodName[0]).invoke(tlvObject);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    int tlvNTag = tlvTag.getNTag();
                    int tagNTag;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                        Class<?> tagHelperClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) table[4], table[5], table[7], methodName);
                        tagNTag = (Integer) tagHelperClass.getMethod((String) methodName[0], byte[].class)
                                .invoke(null, new Object[]{tagToFind});
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    if (tlvNTag != tagNTag) {
                        boolean constructed;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> tlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) 187, table[27], table[35], methodName);
                            constructed = (Boolean) tlvClass.getMethod((String) methodName[0]).invoke(tlvObject);
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        if (constructed) {
                            // Continue the search in the children of the constructed object
                            counterB = (counterA + 103) % 128;
                            Object childTlvs;
                            try {
                                Object[] className = new Object[1];
                                decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                                Class<?> tlvClass = Class.forName((String) className[0]);
                                Object[] methodName = new Object[1];
                                decodeLookupName((short) 156, table[31], table[54], methodName);
                                childTlvs = tlvClass.getMethod((String) methodName[0]).invoke(tlvObject);
                            } catch (Throwable ex) {
                                throw ex.getCause() != null ? ex.getCause() : ex;
                            }
                            currentList = new ArrayList<BerTlv>((ArrayList<BerTlv>) childTlvs);
                            while (iterator.hasNext()) {
                                currentList.add(iterator.next());
                            }
                            continue searchList;
                        }
                        continue;
                    }
                    int check = counterA + 3;
                    counterB = check % 128;
                    if (check % 2 == 0) {
                        throw new ArithmeticException();
                    }
                    return tlvObject;
                }
                throw new LibraryCheckedException(ExceptionCode.X0111);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static void logTag(byte tagData[], Tag logTagToPrint, ContentType contentType)  {
        int check = counterA + 109;
        counterB = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
    }

    private static boolean containsTag(ArrayList<byte[]> tagList, byte[] tagToFind) {
        int check = counterA + 73;
        counterB = check % 128;
        if (check % 2 == 0) {
            tagList.iterator();
            throw null;
        }
        for (byte[] currentTag : tagList) {
            if(Arrays.equals(currentTag, tagToFind)) {
                counterB = (counterA + 9) % 128;
                return true;
            }
        }

        return false;
    }

    private static BerTlv createTlv(byte[] currentTagBytes, byte[] lengthBytes, byte[] valueBytes,
                                    Tag referenceTagDetails, String configurationVersion, Object value, boolean isConstructed) {
        counterA = (counterB + 75) % 128;
        String[] configurationVersions = new String[1];
        configurationVersions[0] = configurationVersion;
        Tag bTag;
        if(referenceTagDetails.getUpdateSources() != null) {
            bTag = new Tag(currentTagBytes, referenceTagDetails.getFormat(), referenceTagDetails.getMinLen(),
                    referenceTagDetails.getMaxLen(), referenceTagDetails.getName(), configurationVersions, referenceTagDetails.getRuleToApply(),
                    referenceTagDetails.getUpdateSources(), referenceTagDetails.getError());
        }
        else {
            bTag = new Tag(currentTagBytes, referenceTagDetails.getFormat(), referenceTagDetails.getMinLen(),
                    referenceTagDetails.getMaxLen(), referenceTagDetails.getName(), configurationVersions, referenceTagDetails.getRuleToApply(),
                    referenceTagDetails.getError());
            counterA = (counterB + 67) % 128;
        }
        BerTlv tlv = new BerTlv(bTag, new ByteArrayWrapper(valueBytes), lengthBytes, value, isConstructed);
        counterB = (counterA + 11) % 128;
        return tlv;
    }

    /**
     * Decodes an encoded string with the decode key.
     *
     * @param encoded The encoded string.
     * @return The decoded string.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = CharMixer.mix(decodeKey, chars);
        int i = 4;
        while (i < decoded.length) {
            int step = counterA = (counterB + 71) % 128;
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
            i++;
            counterB = (step + 31) % 128;
        }
        String result = new String(decoded, 4, decoded.length - 4);
        int check = counterB + 35;
        counterA = check % 128;
        if (check % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * Replaces the value of every TLV with the given tag (searching constructed TLVs recursively)
     * and reassembles the list into a TLV byte array.
     *
     * @param tlvList The list of BerTlv objects to update.
     * @param tagToSearch The tag to search for in the TLV list.
     * @param replacementTagData The new value for the found tag.
     * @return A byte array containing the reassembled TLV data.
     */
    private static byte[] rebuildTlvList(
        ArrayList<BerTlv> tlvList,
        byte[] tagToSearch,
        byte[] replacementTagData
    ){
        try {
            int check = counterB + 7;
            counterA = check % 128;
            if (check % 2 != 0) {
                tlvList.size();
                throw new ArithmeticException();
            }
            if(tlvList.size() <= 0) {
                throw new LibraryUncheckedException(ExceptionCode.X6F43);
            }

            // Iterate over the list of BerTlv objects to search for the tag
            Iterator<BerTlv> iterator = tlvList.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    // Reassemble the byte array from the modified list of BerTlv objects
                    byte[] result = formByteArrayFromTlvList(tlvList, ContentType.TLV);
                    counterA = (counterB + 83) % 128;
                    return result;
                }
                BerTlv currentTlv = iterator.next();
                byte[] table = stringTable;
                int offset = tableOffset;
                // Get the tag of the current BerTlv object
                Tag currentTag;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> currentTlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) (offset | 0x86), table[31], (byte) -table[147], methodName);
                    currentTag = (Tag) currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                int currentNTag = currentTag.getNTag();
                int searchedNTag;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                    Class<?> fromByteArrayClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) table[4], table[5], table[7], methodName);
                    searchedNTag = (Integer) fromByteArrayClass.getMethod((String) methodName[0], byte[].class)
                            .invoke(null, new Object[]{tagToSearch});
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }

                // Check if the current tag matches the tag to search
                if (currentNTag == searchedNTag) {
                    // Set the value of the current BerTlv object to the replacement tag data
                    ByteArrayWrapper replacement = new ByteArrayWrapper(replacementTagData);
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> setValueClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) (offset | 0x90), table[4], table[38], methodName);
                        setValueClass.getMethod((String) methodName[0], ByteArrayWrapper.class)
                                .invoke(currentTlv, new Object[]{replacement});
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    counterA = (counterB + 3) % 128;
                    continue;
                }
                boolean constructed;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> currentTlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) 187, table[27], table[35], methodName);
                    constructed = (Boolean) currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                if (constructed) {
                    // If the current BerTlv object is constructed, recursively search its children
                    Object childTlvs;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> currentTlvClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) 156, table[31], table[54], methodName);
                        childTlvs = currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    byte[] result = ((ArrayList<BerTlv>) childTlvs).isEmpty() ? new byte[0]
                            : rebuildTlvList((ArrayList<BerTlv>) childTlvs, tagToSearch, replacementTagData);
                    ByteArrayWrapper rebuilt = new ByteArrayWrapper(result);
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> setValueClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) (offset | 0x90), table[4], table[38], methodName);
                        setValueClass.getMethod((String) methodName[0], ByteArrayWrapper.class)
                                .invoke(currentTlv, new Object[]{rebuilt});
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                }
            }
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * Returns the leading tag bytes of the given data.
     *
     * @param tlvData The byte array starting with a tag.
     * @return A byte array containing the tag bytes.
     * @throws LibraryUncheckedException if the input is null or empty, or the tag is incomplete.
     */
    private static byte[] stripTagPrefix(byte[] tlvData) {
        try {
            // Check for empty or null input and throw an exception
            if (tlvData == null || tlvData.length <= 0) {
                throw new LibraryUncheckedException(ExceptionCode.X6F41);
            }
            counterB = (counterA + 103) % 128;
            byte[] table = stringTable;

            // Multi-byte tag: subsequent bytes follow while bit 8 is set
            if ((tlvData[0] & 0x1F) == 0x1F) {
                int offset = 0;
                int tagLength = 1;
                while (true) {
                    offset++;
                    if (tlvData.length - offset <= 0) {
                        // Reached the end without finding the last tag byte
                        throw new LibraryUncheckedException(ExceptionCode.X6F43);
                    }
                    tagLength++;
                    if ((tlvData[offset] & 0x80) == 0x80) {
                        continue;
                    }
                    int check = counterB + 111;
                    counterA = check % 128;
                    byte[] tagBytes;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                        Class<?> helperClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) 175, table[31], table[101], methodName);
                        tagBytes = (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class, int.class)
                                .invoke(null, new Object[]{tlvData, 0, tagLength});
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    if (check % 2 == 0) {
                        return tagBytes;
                    }
                    throw new ArithmeticException();
                }
            }

            // Single-byte tag
            try {
                Object[] className = new Object[1];
                decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                Class<?> helperClass = Class.forName((String) className[0]);
                Object[] methodName = new Object[1];
                decodeLookupName((short) 175, table[31], table[101], methodName);
                return (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class, int.class)
                        .invoke(null, new Object[]{tlvData, 0, 1});
            } catch (Throwable ex) {
                throw ex.getCause() != null ? ex.getCause() : ex;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * Filters a list of TLV objects by removing tags that are not in the provided list of tags.
     * This function recursively processes constructed TLV objects.
     *
     * @param tlvList The list of TLV objects to filter.
     * @param tagList The list of tags to keep.
     * @param contentType The content type used to rebuild constructed values.
     * @return A list of TLV objects that only contains the filtered tags.
     */
    private static ArrayList<BerTlv> filterTlvList(ArrayList<BerTlv> tlvList, ArrayList<byte[]> tagList, ContentType contentType) {
        try {
            int check = counterB + 41;
            counterA = check % 128;
            if (check % 2 != 0) {
                tlvList.iterator();
                throw null;
            }
            // Loop through each TLV object in the tlvList
            Iterator<BerTlv> iterator = tlvList.iterator();
            while (iterator.hasNext()) {
                counterB = (counterA + 123) % 128;
                BerTlv currentTlv = iterator.next();
                byte[] table = stringTable;
                // Retrieve the current tag from the TLV object
                byte[] currentTagBytes;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> tlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) 161, table[31], table[4], methodName);
                    currentTagBytes = (byte[]) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }

                // If the current tag is in the tagList, handle further processing
                if (containsTag(tagList, currentTagBytes)) {
                    boolean constructed;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> tlvClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) 187, table[27], table[35], methodName);
                        constructed = (Boolean) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }

                    if (constructed) {
                        // If the TLV object is constructed, get its child TLVs and filter them recursively
                        Object childTlvs;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> tlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) 156, table[31], table[54], methodName);
                            childTlvs = tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        ArrayList<BerTlv> filteredChildTlvs = filterTlvList((ArrayList<BerTlv>) childTlvs, tagList, contentType);

                        ByteArrayWrapper newValue;
                        if (filteredChildTlvs.size() > 0) {
                            // Update the value of the current TLV with the filtered child TLVs
                            newValue = new ByteArrayWrapper(TLVUtility.formByteArrayFromTlvList(filteredChildTlvs, contentType));
                        } else {
                            // If no child TLVs remain, set the value to an empty byte array
                            newValue = new ByteArrayWrapper(new byte[0]);
                        }
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> tlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) (tableOffset | 0x90), table[4], table[38], methodName);
                            tlvClass.getMethod((String) methodName[0], ByteArrayWrapper.class)
                                    .invoke(currentTlv, new Object[]{newValue});
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                    }
                } else {
                    // Remove the current TLV object from the list if its tag is not in the tagList
                    int removeCheck = counterA + 101;
                    counterB = removeCheck % 128;
                    iterator.remove();
                    if (removeCheck % 2 == 0) {
                        throw new ArithmeticException();
                    }
                }
            }

            // Return the filtered list of TLV objects
            return tlvList;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static void initDecodeKey() {
        decodeKey = 1459017721602382471L;
    }

    static {
        initStringTable();
        initBillingBytes();
        counterA = 0;
        counterB = 1;
        initDecodeKey();
        nestingDepth = -1;
        emptyString = decodeString("").intern();
        loggingEnabled = false;
        logBuffer = new StringBuilder();
        int check = counterA + 91;
        counterB = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
    }



    /**
     * Checks if the given byte array represents a private TLV class.
     *
     * @param data The byte array containing the TLV data.
     * @return true if the byte array represents a private TLV class, false otherwise.
     */
    public static boolean isPrivateClass(byte[] data) {
        int step = (counterA + 63) % 128;
        counterB = step;

        if (data != null) {
            step += 65;
            int nextStep = step % 128;
            counterA = nextStep;
            if (data.length > 0) {
                // Both class bits set (0xC0) means private class
                if ((data[0] & 0xC0) != 192) {
                    return false;
                }
                nextStep += 63;
                counterB = nextStep % 128;
                return true;
            }
        }

        return false;
    }


    /**
     * Check if the given byte array contains at least the specified number of bytes from the given index.
     *
     * @param data          The byte array containing the data.
     * @param startingIndex The index in the byte array where the reading should start.
     * @param dataLength    The length of the data to read.
     * @return {@code true} if there is enough data to read, {@code false} otherwise.
     */
    private static boolean hasEnoughBytes(byte[] data, int startingIndex, int dataLength) {
        try {
            byte[] table = stringTable;
            // Get the bytes from the data starting from the specified index
            byte[] contentBytes;
            try {
                Object[] className = new Object[1];
                decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                Class<?> helperClass = Class.forName((String) className[0]);
                Object[] methodName = new Object[1];
                decodeLookupName((short) 175, table[31], table[101], methodName);
                contentBytes = (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class)
                        .invoke(null, new Object[]{data, startingIndex});
            } catch (Throwable ex) {
                throw ex.getCause() != null ? ex.getCause() : ex;
            }

            if (contentBytes.length >= dataLength) {
                counterA = (counterB + 53) % 128;
                return true;
            }
            counterB = (counterA + 31) % 128;
            return false;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads and returns the value bytes from the given data, content type, and length.
     *
     * @param data          The byte array containing the data.
     * @param startingIndex The index in the byte array where the reading should start.
     * @param contentType   The content type of the data.
     * @param dataLength    The length of the data to read.
     * @return The byte array containing the value bytes.
     */
    private static byte[] readValueBytes(byte[] data, int startingIndex, ContentType contentType, int dataLength) {
        try {
            counterB = (counterA + 71) % 128;

            if (contentType != ContentType.TLV) {
                counterA = (counterB + 37) % 128;
            }
            // Check if the content type is TLV or TDO
            if((contentType == ContentType.TLV) || (contentType == ContentType.TDO)) {
                // Check if the content length is greater than 0
                if(dataLength > 0) {
                    counterA = (counterB + 65) % 128;
                    // Check if the byte array has enough data to read the content length
                    if(!hasEnoughBytes(data, startingIndex, dataLength)) {
                        throw new LibraryUncheckedException(ExceptionCode.X6F43); // Not enough data in buffer
                    }
                    // Get the bytes from the data starting from the specified index with the specified content length
                    byte[] table = stringTable;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                        Class<?> helperClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) 175, table[31], table[101], methodName);
                        return (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class, int.class)
                                .invoke(null, new Object[]{data, startingIndex, dataLength});
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                }
            }

            throw new LibraryUncheckedException(ExceptionCode.X6F44); // Invalid
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * Returns the tag bytes starting at the given index.
     *
     * @param data The byte array containing TLV data.
     * @param startingIndex The tag index where the reading should start
     * @return The byte array containing the tag bytes.
     */
    public static byte[] getCurrentTag(byte[] data, int startingIndex)  {
        try {
            int check = counterB + 53;
            counterA = check % 128;
            byte[] table = stringTable;
            byte[] currentTagBytes;
            try {
                Object[] className = new Object[1];
                decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                Class<?> helperClass = Class.forName((String) className[0]);
                Object[] methodName = new Object[1];
                decodeLookupName((short) 175, table[31], table[101], methodName);
                currentTagBytes = (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class)
                        .invoke(null, new Object[]{data, startingIndex});
            } catch (Throwable ex) {
                throw ex.getCause() != null ? ex.getCause() : ex;
            }
            if (check % 2 == 0) {
                return stripTagPrefix(currentTagBytes);
            }
            stripTagPrefix(currentTagBytes);
            throw null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns a Tag object containing details for the referenced tag or unknown tag.
     *
     * @param currentTagBytes The current tag.
     * @return The Tag object containing details for the referenced tag or unknown tag.
     */
    public static Tag getReferenceTagDetails(byte[] currentTagBytes)  {
        try {
            int check = counterB + 77;
            counterA = check % 128;
            try {
                Object tagDictionary;
                try {
                    tagDictionary = ((Class<?>) ClassResolver.resolve(38, 7825, '\0')).getMethod("").invoke(null);
                } catch (Throwable invocationError) {
                    Throwable cause;
                    try {
                        Object[] methodName = new Object[1];
                        decodeMethodName(methodName);
                        cause = (Throwable) Throwable.class.getMethod((String) methodName[0]).invoke(invocationError);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    throw cause != null ? cause : invocationError;
                }
                HashMap<?, ?> tagReferenceMap;
                try {
                    tagReferenceMap = (HashMap<?, ?>) ((Class<?>) ClassResolver.resolve(38, 7825, '\0')).getMethod("").invoke(tagDictionary);
                } catch (Throwable invocationError) {
                    Throwable cause;
                    try {
                        Object[] methodName = new Object[1];
                        decodeMethodName(methodName);
                        cause = (Throwable) Throwable.class.getMethod((String) methodName[0]).invoke(invocationError);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    throw cause != null ? cause : invocationError;
                }
                if (check % 2 != 0) {
                    throw null;
                }

                if (tagReferenceMap != null && tagReferenceMap.size() > 0) {
                    byte[] table = stringTable;
                    Integer ntag;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                        Class<?> tagReferenceMapTypeClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) table[4], table[5], table[7], methodName);
                        ntag = (Integer) tagReferenceMapTypeClass.getMethod((String) methodName[0], byte[].class)
                                .invoke(null, new Object[]{currentTagBytes});
                        ntag.intValue();
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    Tag tempTag = (Tag) tagReferenceMap.get(ntag);

                    if (tempTag != null) {
                        int foundCheck = counterA + 27;
                        counterB = foundCheck % 128;
                        if (foundCheck % 2 == 0) {
                            throw null;
                        }
                        return tempTag;
                    }
                }
                Tag.SourceSignal[] pUpdateSources = new Tag.SourceSignal[3];
                pUpdateSources[0] = Tag.SourceSignal.RA;
                pUpdateSources[1] = Tag.SourceSignal.K;
                pUpdateSources[2] = Tag.SourceSignal.ACT;
                return new Tag(currentTagBytes, Tag.Format.b, 0, 255, decodeString("").intern(),
                        new String[]{decodeString("").intern()}, Tag.Rule.NONE, pUpdateSources, "");
            } catch (LibraryUncheckedException ex) {
                // Fall back to a generic tag definition
            }
            return new Tag(currentTagBytes, Tag.Format.b, 0, 32767, decodeString("").intern());
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns a TLVLengthInfo object containing length information for a TLV length field.
     *
     * @param data The byte array containing the TLV data.
     * @param startingIndex The tag index where the reading should start
     * @return The TLVLengthInfo object containing length information for the TLV length field.
     */
    public static TLVLengthInfo getTLVLengthInfo(byte[] data,int startingIndex)  {
        try {
            if (data != null) {
                int step = (counterA + 9) % 128;
                counterB = step;
                if (data.length != 0) {
                    step += 33;
                    counterA = step % 128;
                    if (step % 2 != 0) {
                        throw new ArithmeticException();
                    }
                    if (data.length - 1 >= startingIndex) {
                        byte firstByte = data[startingIndex];
                        byte[] table = stringTable;
                        // Short form: a single length byte
                        if ((firstByte & 0x80) == 0) {
                            byte[] lengthBytes;
                            try {
                                Object[] className = new Object[1];
                                decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                                Class<?> helperClass = Class.forName((String) className[0]);
                                Object[] methodName = new Object[1];
                                decodeLookupName((short) 175, table[31], table[101], methodName);
                                lengthBytes = (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class, int.class)
                                        .invoke(null, new Object[]{data, startingIndex, 1});
                            } catch (Throwable ex) {
                                throw ex.getCause() != null ? ex.getCause() : ex;
                            }

                            TLVLengthInfo tlvLengthInfo = new TLVLengthInfo(lengthBytes);
                            counterB = (counterA + 71) % 128;
                            return tlvLengthInfo;
                        }
                        // Long form: the low bits give the number of following length bytes
                        int lengthBytesCount = firstByte & 0x7F;

                        if (data.length - 1 - startingIndex < lengthBytesCount) {
                            throw new LibraryUncheckedException(ExceptionCode.X6F45);
                        }

                        int totalLength = lengthBytesCount + 1;
                        byte[] lengthBytes;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                            Class<?> helperClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) 175, table[31], table[101], methodName);
                            lengthBytes = (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class, int.class)
                                    .invoke(null, new Object[]{data, startingIndex, totalLength});
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        return new TLVLengthInfo(lengthBytes);
                    }
                }
            }
            throw new LibraryUncheckedException(ExceptionCode.X6F44);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Parses a list of TLV objects from the specified byte array.
     *
     * @param data The byte array containing the TLV data.
     * @param contentType The content type of the TLV data.
     * @param configurationVersion The configuration version of the TLV data.
     * @param isRecursive Whether a parsing error ends parsing with the TLV objects read so far instead of throwing.
     * @return An ArrayList containing the parsed TLV objects.
     */
    public static ArrayList<BerTlv> conditionalTlvParsing(byte[] data, ContentType contentType, String configurationVersion, boolean isRecursive)  {
        try {
            counterA = (counterB + 63) % 128;

            TLVUtility.nestingDepth = nestingDepth + 1;
            if ((data == null) || (contentType == null) || (configurationVersion == null)) {
                TLVUtility.nestingDepth = -1;
                throw new LibraryUncheckedException(ExceptionCode.X6F42);
            }
            ArrayList<BerTlv> bTlvList = new ArrayList<BerTlv>();

            int length = data.length;
            int i = 0;
            while (i < length) {
                counterA = (counterB + 49) % 128;

                try {
                    int paddingStartingIndex = skipZeroPadding(data, i);

                    // No more characters - Move on and return a list
                    if (paddingStartingIndex >= length) {
                        counterA = (counterB + 61) % 128;
                        break;
                    }

                    // Get current tag
                    byte[] currentTagBytes = getCurrentTag(data, paddingStartingIndex);
                    Tag referenceTagDetails = getReferenceTagDetails(currentTagBytes);
                    i = paddingStartingIndex + currentTagBytes.length;

                    if (contentType != ContentType.DOL) {
                        counterB = (counterA + 29) % 128;
                        if ((contentType != ContentType.TLV) && (contentType != ContentType.TDO)) {
                            if (contentType == ContentType.T) {
                                bTlvList.add(createTlv(currentTagBytes, new byte[0], new byte[0], referenceTagDetails,
                                        configurationVersion, null, false));
                            }
                            continue;
                        }
                    }

                    if (!canReadLength(data, i)) {
                        throw new LibraryUncheckedException(ExceptionCode.X6F43);
                    }
                    TLVLengthInfo tlvLengthInfo;
                    if (contentType != ContentType.DOL) {
                        tlvLengthInfo = getTLVLengthInfo(data, i);
                    } else {
                        // A DOL entry has a single length byte
                        byte[] lengthByte;
                        try {
                            byte[] table = stringTable;
                            Object[] className = new Object[1];
                            decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                            Class<?> helperClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) 175, table[31], table[101], methodName);
                            lengthByte = (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class, int.class)
                                    .invoke(null, new Object[]{data, i, 1});
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        tlvLengthInfo = new TLVLengthInfo(lengthByte);
                    }

                    byte[] lengthBytes = tlvLengthInfo.getLengthBytes();
                    int contentLength = tlvLengthInfo.getExpectedNumberOfBytes();
                    i += tlvLengthInfo.getLengthBytes().length;
                    if ((contentType == ContentType.DOL) || (contentLength == 0)) {
                        BerTlv emptyTlv;
                        if (isConstructed(currentTagBytes)) {
                            emptyTlv = createTlv(currentTagBytes, lengthBytes, new byte[0], referenceTagDetails,
                                    configurationVersion, new ArrayList<BerTlv>(), true);
                        } else {
                            byte[] valueBytes = new byte[0];
                            byte[] wrappedBytes = new byte[0];
                            emptyTlv = createTlv(currentTagBytes, lengthBytes, valueBytes, referenceTagDetails,
                                    configurationVersion, new ByteArrayWrapper(wrappedBytes), false);
                        }
                        bTlvList.add(emptyTlv);
                        continue;
                    }

                    byte[] contentBytes = readValueBytes(data, i, contentType, contentLength);
                    if ((contentBytes != null) && TLVUtility.loggingEnabled) {
                        logTag(contentBytes, referenceTagDetails, contentType);
                    }
                    i += contentLength;

                    boolean parseChildren = false;
                    if (isConstructed(currentTagBytes)) {
                        int check = counterA + 33;
                        counterB = check % 128;
                        if (check % 2 == 0) {
                            throw new ArithmeticException();
                        }
                        parseChildren = contentType != ContentType.TDO;
                    }
                    BerTlv bTlv;
                    if (parseChildren) {
                        int originalDepth = nestingDepth;
                        ArrayList<BerTlv> tlvResults = conditionalTlvParsing(contentBytes, contentType, configurationVersion, isRecursive);
                        nestingDepth = originalDepth;
                        bTlv = createTlv(currentTagBytes, lengthBytes, contentBytes, referenceTagDetails,
                                configurationVersion, tlvResults, true);
                    } else {
                        bTlv = createTlv(currentTagBytes, lengthBytes, contentBytes, referenceTagDetails,
                                configurationVersion, new ByteArrayWrapper(contentBytes), false);
                    }
                    bTlvList.add(bTlv);
                }
                catch(LibraryUncheckedException ex) {
                    if(isRecursive) {
                        nestingDepth = -1;
                        int check = counterA + 71;
                        counterB = check % 128;
                        if (check % 2 == 0) {
                            throw new ArithmeticException();
                        }
                        return bTlvList;
                    }
                    nestingDepth = -1;
                    throw ex;
                }
                catch(Throwable ex) {
                    nestingDepth = -1;
                    throw ex;
                }
            }

            TLVUtility.nestingDepth = -1;
            counterA = (counterB + 55) % 128;
            return bTlvList;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

     /**
     * Skips zero padding in the specified byte array.
     *
     * @param data The byte array containing the data.
     * @param startingIndex The index in the byte array where the skipping should start.
     * @return The index in the byte array where zero padding ends.
     */
    private static int skipZeroPadding(byte[] data, int startingIndex)  {
        counterB = (counterA + 15) % 128;

        int paddingStartingIndex = startingIndex;
        int currentByte = (data[paddingStartingIndex] & 0xff);
        while (currentByte == 0) {
            int step = (counterA + 19) % 128;
            counterB = step;

            ++paddingStartingIndex;
            if(paddingStartingIndex >= data.length) {
                break;
            }
            currentByte = (data[paddingStartingIndex] & 0xff);
            step += 91;
            counterA = step % 128;
        }
        return paddingStartingIndex;
    }


    /**
     * Checks if the specified byte array has data left to read from the specified index.
     *
     * @param data The byte array containing the data.
     * @param startingIndex The index in the byte array from where to check for enough length.
     * @return true if there's data left to read from the specified index, false otherwise.
     */
    private static boolean canReadLength(byte[] data, int startingIndex)  {
        try {
            counterA = (counterB + 109) % 128;
            byte[] table = stringTable;
            byte[] contentBytes;
            try {
                Object[] className = new Object[1];
                decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                Class<?> helperClass = Class.forName((String) className[0]);
                Object[] methodName = new Object[1];
                decodeLookupName((short) 175, table[31], table[101], methodName);
                contentBytes = (byte[]) helperClass.getMethod((String) methodName[0], byte[].class, int.class)
                        .invoke(null, new Object[]{data, startingIndex});
            } catch (Throwable ex) {
                throw ex.getCause() != null ? ex.getCause() : ex;
            }
            if(contentBytes.length > 0) {
                return true;
            }
            counterB = (counterA + 89) % 128;
            return false;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Extracts a single TLV field for a provided TLV byte array given a tag.
     *
     * @param data       The byte array containing the TLV data.
     * @param sourceTag       The Tag to find in the byte array.
     * @param contentType The content type of the data (e.g., TLV, Tag-only, etc.).
     * @return An instance of BerTlv representing the found TLV field.
     * @throws LibraryUncheckedException If a parameter is null, the data array length is less than 3 or the tag is empty.
     */
    public static BerTlv extractTLV(byte[] data, byte[] sourceTag, ContentType contentType)  {
        if (data != null) {
            int check = counterA + 53;
            int step = check % 128;
            counterB = step;
            if (check % 2 == 0) {
                throw null;
            }
            if (sourceTag != null) {
                step += 99;
                int nextStep = step % 128;
                counterA = nextStep;
                if (contentType != null && data.length >= 3) {
                    nextStep += 33;
                    counterB = nextStep % 128;
                    int tagLength = sourceTag.length;
                    if (nextStep % 2 == 0 ? tagLength >= 0 : tagLength > 0) {
                        ArrayList<BerTlv> tlvList = TLVUtility.conditionalTlvParsing(
                                data,
                                contentType,
                                decodeString("").intern(),
                                true
                        );
                        return findMatchingTlv(tlvList, sourceTag);
                    }
                }
            }
        }
        throw new LibraryUncheckedException(ExceptionCode.X6F44);
    }

    /**
     * Returns the value bytes of the TLV object with the given tag in the provided list.
     *
     * @param data           The tag to search for.
     * @param tlvList The list of BerTlv objects to search for the tag.
     * @return The value bytes of the found TLV object.
     * @throws LibraryCheckedException If the tag is not found.
     */
    public static ByteArrayWrapper findTaginDataObjectList(byte[] data, ArrayList<BerTlv> tlvList) {
        try {
            ArrayList<BerTlv> currentList = tlvList;
            searchList:
            while (true) {
                if (currentList != null && currentList.size() > 0) {
                    Iterator<BerTlv> iterator = currentList.iterator();
                    while (iterator.hasNext()) {
                        int check = counterA + 35;
                        counterB = check % 128;
                        BerTlv currentTlv = iterator.next();
                        byte[] table = stringTable;
                        int currentTlvNTag;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> currentTlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) (tableOffset | 0x96), table[31], table[34], methodName);
                            currentTlvNTag = (Integer) currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        int currentNTag;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                            Class<?> fromByteArrayClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) table[4], table[5], table[7], methodName);
                            currentNTag = (Integer) fromByteArrayClass.getMethod((String) methodName[0], byte[].class)
                                    .invoke(null, new Object[]{data});
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        if (check % 2 == 0) {
                            throw null;
                        }
                        if (currentTlvNTag == currentNTag) {
                            ByteArrayWrapper byteArrayWrapper;
                            try {
                                Object[] className = new Object[1];
                                decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                                Class<?> currentTlvClass = Class.forName((String) className[0]);
                                Object[] methodName = new Object[1];
                                decodeLookupName((short) 149, table[31], table[38], methodName);
                                byteArrayWrapper = (ByteArrayWrapper) currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                            } catch (Throwable ex) {
                                throw ex.getCause() != null ? ex.getCause() : ex;
                            }
                            int foundCheck = counterA + 107;
                            counterB = foundCheck % 128;
                            if (foundCheck % 2 == 0) {
                                throw null;
                            }
                            return byteArrayWrapper;
                        }
                        boolean constructed;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> currentTlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) 187, table[27], table[35], methodName);
                            constructed = (Boolean) currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        if (constructed) {
                            // Continue the search in the children of the constructed object
                            Object childTlvs;
                            try {
                                Object[] className = new Object[1];
                                decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                                Class<?> currentTlvClass = Class.forName((String) className[0]);
                                Object[] methodName = new Object[1];
                                decodeLookupName((short) 156, table[31], table[54], methodName);
                                childTlvs = currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                            } catch (Throwable ex) {
                                throw ex.getCause() != null ? ex.getCause() : ex;
                            }
                            currentList = new ArrayList<BerTlv>((ArrayList<BerTlv>) childTlvs);
                            while (iterator.hasNext()) {
                                currentList.add(iterator.next());
                            }
                            continue searchList;
                        }
                    }
                }

                throw new LibraryCheckedException(ExceptionCode.X0111);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns a byte array with the same content as the input byte array but
     * without the top level TLV objects carrying the given tag.
     *
     * @param data           The byte array to search for the tag.
     * @param contentType The content type of the data.
     * @param tagInDOL        The byte array representing the tag to remove.
     * @return A new byte array with the specified tag removed.
     * @throws LibraryUncheckedException If data or tagInDOL is null/empty or data is too short.
     */
    public static byte[] removeTag(byte[] data, ContentType contentType, byte[] tagInDOL)  {
        try {
            counterB = (counterA + 91) % 128;
            if ((data == null) || (tagInDOL == null) || (tagInDOL.length <= 0)) {
                throw new LibraryUncheckedException(ExceptionCode.X6F44);
            }

            if((contentType == ContentType.T) && (data.length <= 0)) {
                throw new LibraryUncheckedException(ExceptionCode.X6F43);
            }

            if (contentType != ContentType.TLV) {
                int check = counterB + 103;
                counterA = check % 128;
                if (check % 2 != 0) {
                    throw null;
                }
            }
            if((contentType == ContentType.TLV) || (contentType == ContentType.TDO)) {
                if(data.length < 3)
                {
                    throw new LibraryUncheckedException(ExceptionCode.X6F43);
                }
            }

            ArrayList<BerTlv> tlvList = TLVUtility.conditionalTlvParsing(
                    data,
                    contentType,
                    decodeString("").intern(),
                    true
            );

            Iterator<BerTlv> iter = tlvList.iterator();
            while (iter.hasNext()) {
                int check = counterB + 25;
                counterA = check % 128;
                BerTlv currentTlv = iter.next();
                byte[] table = stringTable;
                Tag tlvTag;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> currentTlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) (tableOffset | 0x86), table[31], (byte) -table[147], methodName);
                    tlvTag = (Tag) currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                int tlvNTag = tlvTag.getNTag();
                int tempSeparated;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                    Class<?> separateTagClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) table[4], table[5], table[7], methodName);
                    tempSeparated = (Integer) separateTagClass.getMethod((String) methodName[0], byte[].class)
                            .invoke(null, new Object[]{tagInDOL});
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                if (check % 2 != 0) {
                    throw null;
                }
                if (tlvNTag == tempSeparated) {
                    iter.remove();
                    counterB = (counterA + 9) % 128;
                }
            }
            return formByteArrayFromTlvList(tlvList,contentType);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns a byte array with the updated content of a TLV object in the input byte array.
     *
     * @param data         The byte array containing the TLV data to update.
     * @param tagToUpdate       The tag of the TLV object to update.
     * @param updateTagValue The new value for the TLV object with the specified tag.
     * @return A new byte array with the updated TLV object.
     * @throws LibraryUncheckedException If data or tagToUpdate is null or empty.
     */
    public static byte[] updateTag(byte[] data, byte[] tagToUpdate, byte[] updateTagValue)  {
        if (data != null) {
            int counterSnapshot = counterB;
            int check = counterSnapshot + 31;
            counterA = check % 128;
            if (check % 2 != 0) {
                throw null;
            }
            if ((tagToUpdate != null) && (data.length > 0)) {
                counterSnapshot += 107;
                counterA = counterSnapshot % 128;
                if (tagToUpdate.length > 0) {
                    ArrayList<BerTlv> tlvList = TLVUtility.conditionalTlvParsing(
                            data,
                            ContentType.TLV,
                            decodeString("").intern(),
                            false
                    );
                    return rebuildTlvList(tlvList, tagToUpdate, updateTagValue);
                }
            }
        }
        throw new LibraryUncheckedException(ExceptionCode.X6F44);
    }

    /**
     * Removes unwanted sub-tags from a TLV byte array, based on the provided list of allowed sub-tags.
     *
     * <p>The function parses the TLV structure from the input byte array and removes all sub-tags
     * that are not present in the allowed list. The remaining TLV structure is then reconstructed
     * into a new byte array.</p>
     *
     * @param data the input TLV byte array
     * @param subTagList the list of allowed sub-tag collections
     * @param contentType the type of content (e.g., TLV, DOL, etc.)
     * @return a new TLV byte array with only the allowed sub-tags
     * @throws LibraryUncheckedException if any error occurs during TLV parsing
     */
    public static byte[] removeUnexpectedTags(byte[] data, ArrayList<byte[]> subTagList, ContentType contentType)  {
        int check = counterB + 7;
        counterA = check % 128;

        ArrayList<BerTlv> tlvList = TLVUtility.conditionalTlvParsing(
                data,
                contentType,
                decodeString("").intern(),
                false
        );

        filterTlvList(tlvList, subTagList, contentType);

        byte[] responseBytes = formByteArrayFromTlvList(tlvList,contentType);

        counterA = (counterB + 61) % 128;

        return responseBytes;
    }

    /**
     * Returns the value for a list of tags defined by the input String of tags.
     *
     * @param bTlv             The TLV object to search for the tags.
     * @param tagToUpdateString The delimited path of tags.
     * @return The byte array value for the tags if found, otherwise null.
     */
    public static byte[] getTagValue(BerTlv bTlv, String tagToUpdateString) {
        counterA = (counterB + 19) % 128;
        String[] tagsToFind = tagToUpdateString.split(decodeString("").intern());
        Object value = getValue(bTlv, tagsToFind, 0);
        if (value instanceof BerTlv) {
            // A constructed tag ends the path: return its value bytes
            byte[] table = stringTable;
            try {
                Object[] className = new Object[1];
                decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                Class<?> bTlvClass = Class.forName((String) className[0]);
                Object[] methodName = new Object[1];
                decodeLookupName((short) 149, table[31], table[38], methodName);
                value = ((ByteArrayWrapper) bTlvClass.getMethod((String) methodName[0]).invoke(value)).getBytes();
            } catch (Throwable ex) {
                throw rethrow(ex.getCause() != null ? ex.getCause() : ex);
            }
        }
        counterA = (counterB + 79) % 128;
        return (byte[]) value;
    }

    /**
     * Gets the value of a TLV object by recursively searching.
     *
     * @param bTlv    the TLV object to search in
     * @param tags    the tags to find
     * @param currentIndex the current index in the tags array
     * @return the value bytes or the constructed TLV object for the tags if found, otherwise null
     */
    public static Object getValue(BerTlv bTlv, String[] tags, int currentIndex) {
        try {
            int counterSnapshot = counterB;
            int check = counterSnapshot + 1;
            counterA = check % 128;
            if (check % 2 != 0) {
                throw null;
            }
            if (currentIndex >= tags.length) {
                counterSnapshot += 45;
                counterA = counterSnapshot % 128;
                return null;
            }
            byte[] table = stringTable;
            int i = currentIndex;
            while (i < tags.length) {
                String currentTag = tags[i];
                Object tagBytes;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> bTlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) 161, table[31], table[4], methodName);
                    tagBytes = bTlvClass.getMethod((String) methodName[0]).invoke(bTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                String tempName;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                    Class<?> tagClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) (tableOffset | 0x1e), table[5], table[79], methodName);
                    tempName = (String) tagClass.getMethod((String) methodName[0], byte[].class)
                            .invoke(null, new Object[]{tagBytes});
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                if (!tempName.equalsIgnoreCase(currentTag)) {
                    break;
                }
                boolean constructed;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> bTlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) 187, table[27], table[35], methodName);
                    constructed = (Boolean) bTlvClass.getMethod((String) methodName[0]).invoke(bTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                if (constructed) {
                    if (i == (tags.length - 1)) {
                        return bTlv;
                    }
                    Object childTlvs;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> bTlvClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) 156, table[31], table[54], methodName);
                        childTlvs = bTlvClass.getMethod((String) methodName[0]).invoke(bTlv);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    for (BerTlv tempTlv : (ArrayList<BerTlv>) childTlvs) {
                        Object tempResult = getValue(tempTlv, tags, (i + 1));
                        if (tempResult != null) {
                            return tempResult;
                        }
                    }
                } else if (i == (tags.length - 1)) {
                    Object result;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> bTlvClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) 156, table[31], table[54], methodName);
                        result = bTlvClass.getMethod((String) methodName[0]).invoke(bTlv);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    return ((ByteArrayWrapper) result).getBytes();
                }
                i++;
            }

            return null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Forms a byte array from a list of TLV objects.
     *
     * @param tlvList     The list of TLV objects.
     * @param contentType The content type for filtering (TLV, TDO, DOL, T).
     *
     * @return The byte array representing the TLV objects.
     *
     */
    public static byte[] formByteArrayFromTlvList(ArrayList<BerTlv> tlvList, ContentType contentType)  {
        try {
            if ((tlvList == null) || (contentType == null)) {
                throw new LibraryUncheckedException(ExceptionCode.X6F42);
            }

            if(tlvList.size() == 0) {
                counterA = (counterB + 61) % 128;
                return new byte[0];
            }

            if(tlvList.size() <= 0) {
                throw new LibraryUncheckedException(ExceptionCode.X6F43);
            }

            ByteArrayWrapper responseBytes = new ByteArrayWrapper(new byte[0]);
            byte[] table = stringTable;

            for (BerTlv currentTlv : tlvList) {
                if ((contentType != ContentType.T) && (contentType != ContentType.TLV) && (contentType != ContentType.TDO)) {
                    if (contentType != ContentType.DOL) {
                        continue;
                    }
                    // DOL: only the tag and length bytes are written
                    int check = counterB + 67;
                    counterA = check % 128;
                    byte[] dolTag;
                    ByteArrayWrapper dolLength;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> tlvClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) 161, table[31], table[4], methodName);
                        dolTag = (byte[]) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                        decodeLookupName((short) (tableOffset - 4), table[31], table[8], methodName);
                        dolLength = (ByteArrayWrapper) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    responseBytes.append(dolTag);
                    responseBytes.append(dolLength.getBytes());
                    if (check % 2 != 0) {
                        throw null;
                    }
                    continue;
                }

                byte[] currentTag;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> tlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) 161, table[31], table[4], methodName);
                    currentTag = (byte[]) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                }
                catch(Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                responseBytes.append(currentTag);

                if (contentType != ContentType.TDO) {
                    if (contentType == ContentType.TLV) {
                        byte[] tlvTagBytes;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> tlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) 161, table[31], table[4], methodName);
                            tlvTagBytes = (byte[]) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        if (!isConstructed(tlvTagBytes)) {
                            ByteArrayWrapper lengthBytes;
                            try {
                                Object[] className = new Object[1];
                                decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                                Class<?> tlvClass = Class.forName((String) className[0]);
                                Object[] methodName = new Object[1];
                                decodeLookupName((short) (tableOffset - 4), table[31], table[8], methodName);
                                lengthBytes = (ByteArrayWrapper) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                            } catch (Throwable ex) {
                                throw ex.getCause() != null ? ex.getCause() : ex;
                            }
                            responseBytes.append(lengthBytes.getBytes());
                            ByteArrayWrapper valueBytes;
                            try {
                                Object[] className = new Object[1];
                                decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                                Class<?> tlvClass = Class.forName((String) className[0]);
                                Object[] methodName = new Object[1];
                                decodeLookupName((short) 149, table[31], table[38], methodName);
                                valueBytes = (ByteArrayWrapper) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                            } catch (Throwable ex) {
                                throw ex.getCause() != null ? ex.getCause() : ex;
                            }
                            responseBytes.append(valueBytes.getBytes());
                            continue;
                        }

                        int offset = tableOffset;
                        ByteArrayWrapper lengthBytes;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> tlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) (offset - 4), table[31], table[8], methodName);
                            lengthBytes = (ByteArrayWrapper) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }
                        responseBytes.append(lengthBytes.getBytes());
                        int valueSize;
                        try {
                            Object[] className = new Object[1];
                            decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                            Class<?> tlvClass = Class.forName((String) className[0]);
                            Object[] methodName = new Object[1];
                            decodeLookupName((short) (offset | 0xb), table[31], table[27], methodName);
                            valueSize = (Integer) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                        } catch (Throwable ex) {
                            throw ex.getCause() != null ? ex.getCause() : ex;
                        }

                        if(valueSize > 0) {
                            Object constructedChildTlvs;
                            try {
                                Object[] className = new Object[1];
                                decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                                Class<?> tlvClass = Class.forName((String) className[0]);
                                Object[] methodName = new Object[1];
                                decodeLookupName((short) 156, table[31], table[54], methodName);
                                constructedChildTlvs = tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                            } catch (Throwable ex) {
                                throw ex.getCause() != null ? ex.getCause() : ex;
                            }
                            responseBytes.append(formByteArrayFromTlvList((ArrayList<BerTlv>) constructedChildTlvs, contentType));
                        }
                    }
                    continue;
                }

                // TDO: tag, length and value bytes as stored
                int check = counterB + 99;
                counterA = check % 128;
                ByteArrayWrapper lengthBytes;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> tlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) (tableOffset - 4), table[31], table[8], methodName);
                    lengthBytes = (ByteArrayWrapper) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                responseBytes.append(lengthBytes.getBytes());
                ByteArrayWrapper valueBytes;
                try {
                    Object[] className = new Object[1];
                    decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                    Class<?> tlvClass = Class.forName((String) className[0]);
                    Object[] methodName = new Object[1];
                    decodeLookupName((short) 149, table[31], table[38], methodName);
                    valueBytes = (ByteArrayWrapper) tlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                } catch (Throwable ex) {
                    throw ex.getCause() != null ? ex.getCause() : ex;
                }
                responseBytes.append(valueBytes.getBytes());
                if (check % 2 != 0) {
                    throw new ArithmeticException();
                }
            }

            return responseBytes.getBytes();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }



    static void initStringTable() {
        stringTable = new byte[]{};
        tableOffset = 64;
    }

    static void initBillingBytes() {
        billingBytes = new byte[]
                {
                };
        buildCode = 194;
    }

    /**
     * Decodes a lookup name from the string table.
     *
     * @param codeSum Offset base for the position in the string table.
     * @param length Base of the first character.
     * @param parity Index of the last character.
     * @param result Receives the decoded string at index 0.
     */
    private static void decodeLookupName(int codeSum, short length, byte parity, Object[] result) {
        byte[] strByteArray = stringTable;
        int table = 115 - length;
        int code = 218 - codeSum;
        byte[] resultArray = new byte[parity + 6];
        int lastIndex = parity + 5;
        decode:
        {
            int delta;
            int idx;
            if (strByteArray == null) {
                delta = code;
                table = lastIndex;
                idx = 0;
            } else {
                int current = 0;
                resultArray[current] = (byte) table;
                idx = current + 1;
                if (current == lastIndex) {
                    break decode;
                }
                delta = strByteArray[code];
            }
            while (true) {
                code++;
                table = table + delta - 2;
                int current = idx;
                resultArray[current] = (byte) table;
                idx = current + 1;
                if (current == lastIndex) {
                    break;
                }
                delta = strByteArray[code];
            }
        }
        result[0] = new String(resultArray, 0);
    }

    /**
     * Decodes a method name from the billing bytes.
     *
     * @param result Receives the decoded string at index 0.
     */
    private static void decodeMethodName(Object[] result) {
        byte[] str = billingBytes;
        byte[] helper = new byte[8];
        int position = 3;
        int carry;
        int idx;
        if (str == null) {
            idx = 0;
            carry = 7 + position - 9;
            position = 3;
        } else {
            carry = 103;
            idx = 0;
        }
        while (true) {
            position++;
            helper[idx] = (byte) carry;
            if (idx == 7) {
                result[0] = new String(helper, 0);
                return;
            }
            byte delta = str[position];
            idx++;
            carry = carry + delta - 9;
        }
    }


    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Parses a list of TLV objects from the specified byte array.
     *
     * @param data The byte array containing the TLV data.
     * @param contentType The content type of the TLV data.
     * @param configurationVersion The configuration version of the TLV data.
     *
     * @return An ArrayList containing the parsed TLV objects.
     *
     */
    public static ArrayList<BerTlv> parseTlv(byte[] data, ContentType contentType, String configurationVersion)  {
        counterB = (counterA + 79) % 128;
        ArrayList<BerTlv> tlvList = conditionalTlvParsing(data, contentType, configurationVersion, false);
        int check = counterA + 25;
        counterB = check % 128;
        if (check % 2 == 0) {
            throw null;
        }
        return tlvList;
    }

    /**
     * Enables or disables logging of parsed tag values.
     *
     * @param enableLogging A boolean value indicating whether to enable or disable logging.
     */
    public static void switchLogging(boolean enableLogging) {
        int check = counterA + 103;
        int step = check % 128;
        counterB = step;
        loggingEnabled = enableLogging;
        if (check % 2 == 0) {
            throw new ArithmeticException();
        }
        step += 9;
        counterA = step % 128;
    }

    /**
     * Checks if a given byte array contains a valid Tag-Length-Value (TLV) structure.
     *
     * @param tlvBytes The byte array containing the potential TLV structure.
     * @return {@code true} if the byte array contains a valid TLV structure, {@code false} otherwise.
     */
    public static boolean isTLVEncoded(byte[] tlvBytes) {
        int check = counterB + 21;
        counterA = check % 128;
        boolean isValid = false;

        try {
            conditionalTlvParsing(
                    tlvBytes,
                    ContentType.TLV,
                    decodeString("").intern(),
                    false
            );
            if (check % 2 == 0) {
                isValid = true;
            }
        } catch (LibraryUncheckedException ex) {
            return false;
        }

        int endCheck = counterA + 55;
        counterB = endCheck % 128;
        if (endCheck % 2 == 0) {
            throw null;
        }
        return isValid;
    }

    /**
     * Checks whether the given tag is carried by a TLV object at the top level of the given list.
     *
     * @param tagInDOLBytes    The tag to search for.
     * @param tlvList The list of BerTlv objects to search in.
     * @return {@code true} if a TLV object with the tag is found; {@code false} otherwise.
     */
    public static boolean isTaginDataObjectList(byte[] tagInDOLBytes, ArrayList<BerTlv> tlvList) {
        try {
            if (tlvList != null && tlvList.size() > 0) {
                counterB = (counterA + 119) % 128;
                Iterator<BerTlv> iterator = tlvList.iterator();
                counterA = (counterB + 21) % 128;
                byte[] table = stringTable;
                int matchedTag;
                int currentNTag;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }
                    counterB = (counterA + 59) % 128;
                    BerTlv currentTlv = iterator.next();

                    Tag currentTag;
                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) (table[146] - 1), table[19], table[138], className);
                        Class<?> currentTlvClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) (tableOffset | 0x86), table[31], (byte) -table[147], methodName);
                        currentTag = (Tag) currentTlvClass.getMethod((String) methodName[0]).invoke(currentTlv);
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                    matchedTag = currentTag.getNTag();

                    try {
                        Object[] className = new Object[1];
                        decodeLookupName((short) 139, table[19], (byte) (table[146] - 1), className);
                        Class<?> separatedTagClass = Class.forName((String) className[0]);
                        Object[] methodName = new Object[1];
                        decodeLookupName((short) table[4], table[5], table[7], methodName);
                        currentNTag = (Integer) separatedTagClass.getMethod((String) methodName[0], byte[].class)
                                .invoke(null, new Object[]{tagInDOLBytes});
                    } catch (Throwable ex) {
                        throw ex.getCause() != null ? ex.getCause() : ex;
                    }
                } while (matchedTag != currentNTag);
                return true;
            }

            return false;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Checks whether a given array of bytes starts with a constructed tag.
     *
     * @param dataBytes The byte array to check.
     * @return true if the byte array represents a constructed TLV structure, false otherwise.
     */
    public static boolean isConstructed(byte[] dataBytes) {
        if (dataBytes != null) {
            int check = counterB + 125;
            int step = check % 128;
            counterA = step;
            if (dataBytes.length > 0) {
                // Bit 6 (0x20) of the first tag byte marks a constructed object
                if ((dataBytes[0] & 0x20) != 32) {
                    return false;
                }
                step += 57;
                counterB = step % 128;
                return true;
            }
        }
        // If the input byte array is null or has length 0, return false
        return false;
    }

}
