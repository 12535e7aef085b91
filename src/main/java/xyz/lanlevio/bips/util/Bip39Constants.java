package xyz.lanlevio.bips.util;

public final class Bip39Constants {

    // Entropy constraints (per BIP-39 specification)
    public static final int MIN_ENTROPY_BITS = 128;
    public static final int MAX_ENTROPY_BITS = 256;
    /**
     * Entropy length must be a multiple of 32 bits. Dividing by 32 also gives the checksum length,
     * e.g. 128 / 32 = 4 bits.
     */
    public static final int ENTROPY_BITS_DIVISOR = 32;

    // Word count for different entropy sizes
    public static final int WORD_COUNT_12 = 12;  // 128 bits entropy
    /**
     * Word count is (entropy + entropy / 32) / 11, e.g. 160 + 5 = 165 bits, and 165 / 11 = 15
     * words.
     */
    public static final int WORD_COUNT_15 = 15;  // 160 bits entropy
    public static final int WORD_COUNT_18 = 18;  // 192 bits entropy
    public static final int WORD_COUNT_21 = 21;  // 224 bits entropy
    public static final int WORD_COUNT_24 = 24;  // 256 bits entropy

    // Entropy bit sizes
    public static final int ENTROPY_128_BITS = 128;
    public static final int ENTROPY_160_BITS = 160;
    public static final int ENTROPY_192_BITS = 192;
    public static final int ENTROPY_224_BITS = 224;
    public static final int ENTROPY_256_BITS = 256;

    // Bits per word in BIP-39 (each word represents 11 bits from wordlist of 2048 words)
    public static final int BITS_PER_WORD = 11;
    public static final int BITS_PER_BYTE = 8;

    // Checksum configuration
    public static final int CHECKSUM_RATIO = 32; // 1 checksum bit per 32 entropy bits

    // Wordlist
    public static final int WORDLIST_SIZE = 2048;
    /**
     * Masking a shifted value with 0x7FF keeps its low 11 bits, which gives a word index from 0 to
     * 2047.
     */
    public static final int WORD_INDEX_MASK = 0x7FF; // 11 bits = 2047 (max value for 2048 words)

    private Bip39Constants() {
        throw new UnsupportedOperationException("Constants class cannot be instantiated");
    }

    /**
     * Get the number of entropy bits needed for a given word count.
     * @param wordCount The word count (must be 12, 15, 18, 21, or 24)
     * @return The corresponding entropy bits (128, 160, 192, 224, or 256)
     * @throws IllegalArgumentException if word count is invalid
     */
    public static int wordCountToEntropyBits(int wordCount) {
        // The case labels must stay compile-time constants. Any other count, including zero or a
        // negative one, throws instead of mapping to a default.
        return switch (wordCount) {
            case WORD_COUNT_12 -> ENTROPY_128_BITS;
            case WORD_COUNT_15 -> ENTROPY_160_BITS;
            case WORD_COUNT_18 -> ENTROPY_192_BITS;
            case WORD_COUNT_21 -> ENTROPY_224_BITS;
            case WORD_COUNT_24 -> ENTROPY_256_BITS;
            default -> throw new IllegalArgumentException(
                    "Invalid word count: must be 12, 15, 18, 21, or 24, got " + wordCount);
        };
    }

    /**
     * Check if a word count is valid according to BIP-39.
     * @param wordCount The word count to validate
     * @return true if valid, false otherwise
     */
    public static boolean isValidWordCount(int wordCount) {
        return wordCount == WORD_COUNT_12 ||
               wordCount == WORD_COUNT_15 ||
               wordCount == WORD_COUNT_18 ||
               wordCount == WORD_COUNT_21 ||
               wordCount == WORD_COUNT_24;
    }
}
