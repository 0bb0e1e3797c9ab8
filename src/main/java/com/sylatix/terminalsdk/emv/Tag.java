package com.sylatix.terminalsdk.emv;

/**
 * Definition of an EMV tag: its bytes, format, length limits and rules.
 */
public class Tag {

    public enum Format { b }

    public enum Rule { NONE }

    public enum SourceSignal { RA, K, ACT }

    private final byte[] tag;
    private final Format format;
    private final int minLen;
    private final int maxLen;
    private final String name;
    private final String[] configurationVersions;
    private final Rule ruleToApply;
    private final SourceSignal[] updateSources;
    private final String error;

    public Tag(byte[] tag, Format format, int minLen, int maxLen, String name,
               String[] configurationVersions, Rule ruleToApply, SourceSignal[] updateSources, String error) {
        this.tag = tag;
        this.format = format;
        this.minLen = minLen;
        this.maxLen = maxLen;
        this.name = name;
        this.configurationVersions = configurationVersions;
        this.ruleToApply = ruleToApply;
        this.updateSources = updateSources;
        this.error = error;
    }

    public Tag(byte[] tag, Format format, int minLen, int maxLen, String name,
               String[] configurationVersions, Rule ruleToApply, String error) {
        this(tag, format, minLen, maxLen, name, configurationVersions, ruleToApply, null, error);
    }

    public Tag(byte[] tag, Format format, int minLen, int maxLen, String name) {
        this(tag, format, minLen, maxLen, name, null, null, null, null);
    }

    public Format getFormat() {
        return format;
    }

    public int getMinLen() {
        return minLen;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public String getName() {
        return name;
    }

    public Rule getRuleToApply() {
        return ruleToApply;
    }

    public SourceSignal[] getUpdateSources() {
        return updateSources;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns the tag bytes read as one big-endian number.
     */
    public int getNTag() {
        int nTag = 0;
        for (byte b : tag) {
            nTag = (nTag << 8) | (b & 0xFF);
        }
        return nTag;
    }
}
