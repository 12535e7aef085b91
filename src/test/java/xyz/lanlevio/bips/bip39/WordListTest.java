/*
 * Checks that word lists load for several languages, each holding indexes 0 to 2047 and refusing
 * 2048. It also checks that Japanese phrases use an ideographic space and validate only against
 * the Japanese list.
 */
package xyz.lanlevio.bips.bip39;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WordListTest {

    @Test
    void loadsEachLanguage() {
        WordList english = Bip39.getWordList(WordList.Language.ENGLISH);
        assertEquals("abandon", english.getWord(0));
        assertEquals("zoo", english.getWord(2047));
        for (WordList list : new WordList[] {WordList.french(), WordList.spanish(), WordList.japanese()}) {
            assertEquals(2048, list.getWords().size());
        }
        // An index of 2048 is one past the end and throws.
        assertThrows(IndexOutOfBoundsException.class, () -> english.getWord(2048));
    }

    @Test
    void joinsJapaneseWithIdeographicSpaceAndValidatesAgainstItsOwnList() {
        WordList japanese = WordList.japanese();
        String phrase = Bip39.generateMnemonic(new byte[16], japanese);
        // Splitting on U+3000 gives 12 words, so Japanese words are joined with the ideographic
        // space rather than an ASCII one.
        assertEquals(12, phrase.split("\u3000").length);
        assertTrue(Bip39.isValidMnemonic(phrase, japanese));
        // The same phrase fails without the Japanese list, because its words are not in the list
        // used by default.
        assertFalse(Bip39.isValidMnemonic(phrase));
    }
}
