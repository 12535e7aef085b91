/*
 * Turns entropy into a BIP39 mnemonic. Entropy, whether passed in directly, given as hex or drawn
 * from SecureRandom, is size-checked, extended with the first byte of its SHA-256 hash, sliced
 * into 11-bit word indexes and joined with the word list's separator. Every public method ends in
 * generate. The random and hex variants own their temporary entropy array and zero it in a finally
 * block, as createMnemonic does with its index array, while arrays passed straight to generate are
 * left untouched.
 */
package xyz.lanlevio.bips.bip39;

import java.security.SecureRandom;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.lanlevio.bips.util.Bip39Constants;
import xyz.lanlevio.bips.util.CryptoUtils;
import xyz.lanlevio.bips.util.HexUtils;

public class MnemonicGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(MnemonicGenerator.class);
    private final WordList wordList;

    public MnemonicGenerator(WordList wordList) {
        this.wordList = wordList;
    }

    public MnemonicGenerator() {
        this(WordList.english());
    }

    public String generate(byte[] entropy) {
        // Length is checked in bits before any hashing, so a 15-byte array gives 120 bits and is
        // rejected as too low.
        validateEntropyLength(entropy.length * Bip39Constants.BITS_PER_BYTE);

        StringBuilder mnemonic = new StringBuilder();
        createMnemonic(entropy, mnemonic);

        LOGGER.debug(
                "MnemonicGenerator generate_succeeded entropy_bytes={} impact=mnemonic_created",
                entropy.length
        );

        return mnemonic.toString();
    }

    public String generateFromHex(String entropyHex) {
        // Odd length is rejected up front because two hex digits make one byte; the characters
        // themselves are not checked here.
        if (entropyHex.length() % 2 != 0) {
            LOGGER.warn(
                    "MnemonicGenerator generate_from_hex_failed reason=odd_length hex_length={} impact=mnemonic_not_created",
                    entropyHex.length()
            );
            throw new IllegalArgumentException("Hex string length must be even");
        }

        byte[] entropy = HexUtils.fromHex(entropyHex);
        try {
            return generate(entropy);
        } finally {
            Arrays.fill(entropy, (byte) 0); // Security: clear entropy
        }
    }

    public String generateRandom(int wordCount) {
        return generateRandom(wordCount, new SecureRandom());
    }

    public String generateRandom(int wordCount, SecureRandom random) {
        // Word count is mapped to entropy bits per BIP39, e.g. 24 words give 256 bits and so 32
        // random bytes, which generate then checks again.
        int entropyBits = Bip39Constants.wordCountToEntropyBits(wordCount);
        int entropyBytes = entropyBits / Bip39Constants.BITS_PER_BYTE;

        byte[] entropy = new byte[entropyBytes];
        random.nextBytes(entropy);

        try {
            LOGGER.debug(
                    "MnemonicGenerator generate_random_started word_count={} impact=entropy_generated",
                    wordCount
            );
            return generate(entropy);
        } finally {
            Arrays.fill(entropy, (byte) 0); // Security: clear entropy
        }
    }

    /**
     * The separator goes between words but not before the first or after the last, so a 12-word
     * result has 11 separators.
     */
    private void createMnemonic(byte[] entropy, StringBuilder target) {
        int[] wordIndexes = calculateWordIndexes(entropy);

        try {
            for (int i = 0; i < wordIndexes.length; i++) {
                if (i > 0) {
                    target.append(wordList.getSpace());
                }
                target.append(wordList.getWord(wordIndexes[i]));
            }
        } finally {
            Arrays.fill(wordIndexes, 0); // Security: clear indexes
        }
    }

    private int[] calculateWordIndexes(byte[] entropy) {
        int entropyBits = entropy.length * Bip39Constants.BITS_PER_BYTE;
        // Per BIP39 the checksum is one bit per 32 entropy bits: 128 bits give 4 checksum bits,
        // 132 total and 12 words; 256 bits give 8, 264 and 24.
        int checksumBits = entropyBits / Bip39Constants.CHECKSUM_RATIO;
        int totalBits = entropyBits + checksumBits;
        int wordCount = totalBits / Bip39Constants.BITS_PER_WORD;

        // Calculate checksum and append to entropy
        byte[] entropyWithChecksum = Arrays.copyOf(entropy, entropy.length + 1);
        entropyWithChecksum[entropy.length] = CryptoUtils.sha256FirstByte(entropy);

        // Extract 11-bit indexes
        int[] wordIndexes = new int[wordCount];
        for (int i = 0; i < wordCount; i++) {
            int bitIndex = i * Bip39Constants.BITS_PER_WORD;
            wordIndexes[i] = extract11Bits(entropyWithChecksum, bitIndex);
        }

        LOGGER.debug(
                "MnemonicGenerator calculate_word_indexes_succeeded entropy_bytes={} word_count={} impact=indexes_ready",
                entropy.length,
                wordCount
        );

        return wordIndexes;
    }

    /**
     * Reads a 24-bit window of three bytes starting at the byte that holds bitIndex, then shifts
     * right by 13 - bitOffset so the 11 bits starting at bitOffset land at the bottom; e.g.
     * bitIndex 11 gives byte 1, offset 3, shift 10. Bytes past the array end count as zero, which
     * the last word needs: with 128-bit entropy it starts at bit 121, byte 15, and byte 17 does
     * not exist.
     */
    private int extract11Bits(byte[] data, int bitIndex) {
        int byteIndex = bitIndex / Bip39Constants.BITS_PER_BYTE;
        int bitOffset = bitIndex % Bip39Constants.BITS_PER_BYTE;

        int value = 0;
        if (byteIndex < data.length) {
            value = (data[byteIndex] & 0xFF) << 16;
        }
        if (byteIndex + 1 < data.length) {
            value |= (data[byteIndex + 1] & 0xFF) << 8;
        }
        if (byteIndex + 2 < data.length) {
            value |= (data[byteIndex + 2] & 0xFF);
        }

        value >>= (13 - bitOffset);
        return value & Bip39Constants.WORD_INDEX_MASK;
    }

    /**
     * Rejects entropy below the minimum, above the maximum or not a multiple of the divisor; the
     * messages give 128 to 256 bits in steps of 32, i.e. 16, 20, 24, 28 or 32 bytes.
     */
    private void validateEntropyLength(int entropyBits) {
        if (entropyBits < Bip39Constants.MIN_ENTROPY_BITS) {
            LOGGER.warn(
                    "MnemonicGenerator validate_entropy_failed reason=entropy_too_low entropy_bits={} impact=mnemonic_not_created",
                    entropyBits
            );
            throw new IllegalArgumentException("Entropy too low: minimum 128 bits (16 bytes)");
        }
        if (entropyBits > Bip39Constants.MAX_ENTROPY_BITS) {
            LOGGER.warn(
                    "MnemonicGenerator validate_entropy_failed reason=entropy_too_high entropy_bits={} impact=mnemonic_not_created",
                    entropyBits
            );
            throw new IllegalArgumentException("Entropy too high: maximum 256 bits (32 bytes)");
        }
        if (entropyBits % Bip39Constants.ENTROPY_BITS_DIVISOR != 0) {
            LOGGER.warn(
                    "MnemonicGenerator validate_entropy_failed reason=not_divisible entropy_bits={} divisor={} impact=mnemonic_not_created",
                    entropyBits,
                    Bip39Constants.ENTROPY_BITS_DIVISOR
            );
            throw new IllegalArgumentException("Entropy bits must be divisible by 32");
        }
    }

    public WordList getWordList() {
        return wordList;
    }
}
