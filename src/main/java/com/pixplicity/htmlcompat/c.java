/*
 * Holds one integer resource ID constant in nested class a.
 */
package com.pixplicity.htmlcompat;

public final class c {
    public static final class a {
        public static final int unknown_image = 0x7f0800bd;
    }

}
