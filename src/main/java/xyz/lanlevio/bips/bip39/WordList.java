/*
 * Holds one language's BIP39 word list, loaded from a UTF-8 classpath resource, along with the
 * character that separates words when a mnemonic is written in that language. Construction reads
 * the file and keeps the trimmed non-blank lines in order, so a word's position in the list is its
 * index. Any list whose size differs from WORDLIST_SIZE is refused. Each constructor or factory
 * call rereads the resource, since nothing here is cached.
 */
package xyz.lanlevio.bips.bip39;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.lanlevio.bips.util.Bip39Constants;

public class WordList {
    private final List<String> words;
    private final Language language;
    private final char space;

    public enum Language {
        ENGLISH("english.txt", ' '),
        FRENCH("french.txt", ' '),
        SPANISH("spanish.txt", ' '),
        /**
         * Japanese mnemonics are joined with the ideographic space U+3000 rather than an ASCII
         * space.
         */
        JAPANESE("japanese.txt", '\u3000');

        private final String filename;
        private final char spaceChar;

        Language(String filename, char spaceChar) {
            this.filename = filename;
            this.spaceChar = spaceChar;
        }

        public String getFilename() {
            return filename;
        }

        public char getSpaceChar() {
            return spaceChar;
        }
    }

    public WordList(Language language) {
        this.language = language;
        this.space = language.getSpaceChar();
        this.words = loadWordList(language);

        if (words.size() != Bip39Constants.WORDLIST_SIZE) {
            throw new IllegalStateException(
                "Invalid wordlist for " + language + ": expected 2048 words, got " + words.size()
            );
        }
    }

    /**
     * Bounds are checked against the constant rather than the list, which match once the
     * constructor's size check has passed.
     */
    public String getWord(int index) {
        if (index < 0 || index >= Bip39Constants.WORDLIST_SIZE) {
            throw new IndexOutOfBoundsException(
                "Word index must be 0-2047, got: " + index
            );
        }
        return words.get(index);
    }

    /**
     * Linear scan with exact equals: -1 when absent, and the first position if a word appears
     * twice.
     */
    public int getIndex(String word) {
        return words.indexOf(word);
    }

    public boolean contains(String word) {
        return words.contains(word);
    }

    public char getSpace() {
        return space;
    }

    public Language getLanguage() {
        return language;
    }

    /**
     * Read-only view; any attempt to modify it throws UnsupportedOperationException.
     */
    public List<String> getWords() {
        return Collections.unmodifiableList(words);
    }

    /**
     * Trimming and skipping blank lines let trailing whitespace and empty lines in the file pass
     * without shifting indexes.
     */
    private static List<String> loadWordList(Language language) {
        String resourcePath = "/bip39-wordlists/" + language.getFilename();
        List<String> wordList = new ArrayList<>(Bip39Constants.WORDLIST_SIZE);

        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                    WordList.class.getResourceAsStream(resourcePath),
                    StandardCharsets.UTF_8
                )
        )) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    wordList.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load wordlist: " + language, e);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Wordlist resource not found: " + resourcePath, e);
        }

        return wordList;
    }

    public static WordList english() {
        return new WordList(Language.ENGLISH);
    }

    public static WordList french() {
        return new WordList(Language.FRENCH);
    }

    public static WordList spanish() {
        return new WordList(Language.SPANISH);
    }

    public static WordList japanese() {
        return new WordList(Language.JAPANESE);
    }
}
