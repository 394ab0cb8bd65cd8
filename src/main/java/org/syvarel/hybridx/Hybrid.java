/*
 * Holds the string keys for intent extras that carry a page's address, parameters and options.
 */
package org.syvarel.hybridx;

public final class Hybrid {
    public static final class Params {
        public static final String URI = "uri";
        public static final String PARAMS = "params";
        public static final String OPTIONS = "options";
    }
}
