package com.parse;

/**
 * Parse keeps static state that a second Application.onCreate in the same sandbox refuses; each
 * test ends with this.
 */
public class ParseReset {

    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
