package org.commonmark.internal;

/**
 * A gate of mark.via.StringDecoder (not part of commonmark): its accessors yield their values
 * while the gate is positive, and it is.
 */
public class _u6e2u6e1u6e4u6e1 {
    public static int _ۣۣۣ۟ۢ() {
        return 1;
    }
}
