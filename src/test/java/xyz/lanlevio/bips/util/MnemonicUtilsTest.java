package xyz.lanlevio.bips.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MnemonicUtilsTest {

    @Test
    void normalizesWhitespaceToSingleSpaces() {
        assertEquals("a b c", MnemonicUtils.normalizeMnemonic(" a\t\tb\u3000c\n"));
        assertThrows(IllegalArgumentException.class, () -> MnemonicUtils.splitMnemonic(" \t"));
    }
}
