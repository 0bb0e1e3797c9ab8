// Stand-in that decodes nothing, by the owner's rule: it holds no names and
// resolves none, so every call fails.
package com.sylatix.terminalsdk.internal;

public final class ClassResolver {

    private ClassResolver() {
    }

    public static Object resolve(int index, int key, char flag) {
        throw new UnsupportedOperationException("names are not resolved here");
    }
}
