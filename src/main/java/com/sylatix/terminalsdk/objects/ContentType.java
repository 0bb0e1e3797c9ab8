package com.sylatix.terminalsdk.objects;

/**
 * Kinds of data a TLV byte array can hold.
 */
public enum ContentType {
    TLV, TDO, DOL, T
}
