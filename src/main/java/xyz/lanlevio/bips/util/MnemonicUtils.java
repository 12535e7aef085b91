package xyz.lanlevio.bips.util;

public final class MnemonicUtils {

    private static final char IDEOGRAPHIC_SPACE = '\u3000';
    private static final char REGULAR_SPACE = ' ';

    private MnemonicUtils() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    /**
     * Normalizes a mnemonic phrase for use in key derivation.
     * <p>
     * This method performs the following normalization steps:
     * <ul>
     *   <li>Replaces ideographic spaces (U+3000) with regular spaces</li>
     *   <li>Trims leading and trailing whitespace</li>
     *   <li>Replaces multiple consecutive spaces with a single space</li>
     * </ul>
     *
     * @param mnemonic The mnemonic phrase to normalize
     * @return The normalized mnemonic phrase
     * @throws IllegalArgumentException if mnemonic is null or empty
     */
    public static String normalizeMnemonic(String mnemonic) {
        // Whitespace-only input is rejected here, so splitting never starts from an empty string.
        if (mnemonic == null || mnemonic.trim().isEmpty()) {
            throw new IllegalArgumentException("Mnemonic cannot be null or empty");
        }

        // Without UNICODE_CHARACTER_CLASS, \s matches only ASCII whitespace, so U+3000 needs its
        // own replace. Tabs and newlines also become single spaces.
        return mnemonic.replace(IDEOGRAPHIC_SPACE, REGULAR_SPACE)
                .trim()
                .replaceAll("\\s+", String.valueOf(REGULAR_SPACE));
    }

    /**
     * Normalizes a mnemonic and splits it into words.
     *
     * @param mnemonic The mnemonic phrase to split
     * @return An array of mnemonic words
     * @throws IllegalArgumentException if mnemonic is null or empty
     */
    public static String[] splitMnemonic(String mnemonic) {
        String normalized = normalizeMnemonic(mnemonic);
        // Trimming and collapsing first keeps whitespace, ideographic spaces included, from
        // producing empty words: " a\t\tb " splits to ["a", "b"].
        return normalized.split(String.valueOf(REGULAR_SPACE));
    }
}
