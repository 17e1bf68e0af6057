// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.credentialStore;

/**
 * Holds a String, where the platform's class holds chars that can be cleared.
 */
public final class OneTimeString implements CharSequence {
    private final String value;

    public OneTimeString(String value) {
        this.value = value;
    }

    @Override
    public int length() {
        return value.length();
    }

    @Override
    public char charAt(int index) {
        return value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return value.subSequence(start, end);
    }

    @Override
    public String toString() {
        return value;
    }
}
