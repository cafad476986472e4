package org.commonmark.internal;

/**
 * A gate of mark.via.StringDecoder (not part of commonmark): its accessors yield their values
 * while the gate is positive, and it is.
 */
public class _u6e0u6e3u6e1u6e5 {
    public static int _ۣ۟ۥۦۡ() {
        return 1;
    }
}
