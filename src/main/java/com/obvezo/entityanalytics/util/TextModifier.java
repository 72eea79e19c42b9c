package com.obvezo.entityanalytics.util;

/**
 * A simple interface use to pre-modify the text input by user.
 */
public interface TextModifier {
    /**
     * Returns the text to use in place of the given text.
     */
    String modify(String text);
}
