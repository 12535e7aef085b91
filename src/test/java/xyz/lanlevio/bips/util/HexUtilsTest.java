/*
 * Checks that hex parsing accepts a 0X prefix and mixed case, that output is lower case with no
 * prefix, and that odd-length or non-hex input is refused.
 */
package xyz.lanlevio.bips.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HexUtilsTest {

    @Test
    void roundTripsWithPrefixAndUpperCase() {
        assertEquals("00ff7a", HexUtils.toHex(HexUtils.fromHex("0X00FF7a")));
        assertThrows(IllegalArgumentException.class, () -> HexUtils.fromHex("abc"));
        assertThrows(IllegalArgumentException.class, () -> HexUtils.fromHex("zz"));
    }
}
