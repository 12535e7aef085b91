/*
 * Checks that normalizing trims the ends and collapses tabs, newlines and U+3000 into single ASCII
 * spaces, and that splitting drops empty pieces but refuses whitespace-only input.
 */
package xyz.lanlevio.bips.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MnemonicUtilsTest {

    @Test
    void normalizesWhitespaceToSingleSpaces() {
        assertEquals("a b c", MnemonicUtils.normalizeMnemonic(" a\t\tb\u3000c\n"));
        assertArrayEquals(new String[] {"a", "b"}, MnemonicUtils.splitMnemonic("\u3000a\u3000\u3000b\u3000"));
        assertThrows(IllegalArgumentException.class, () -> MnemonicUtils.splitMnemonic(" \t"));
    }
}
