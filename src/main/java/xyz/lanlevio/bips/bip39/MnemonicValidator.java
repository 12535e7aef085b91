/*
 * Checks a mnemonic string against BIP39 in a fixed order, stopping at the first stage that fails:
 * blank input, word count, membership of every word in the list, then the checksum. The checksum
 * stage writes each word's 11-bit index back into a byte array, splits off the entropy bytes,
 * hashes them with SHA-256 and compares the leading checksum bits. validateOrThrow and isValid are
 * thin wrappers over validate. Logs carry only counts, never the words.
 */
package xyz.lanlevio.bips.bip39;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.lanlevio.bips.util.Bip39Constants;
import xyz.lanlevio.bips.util.CryptoUtils;
import xyz.lanlevio.bips.util.MnemonicUtils;

public class MnemonicValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(MnemonicValidator.class);
    private final WordList wordList;

    public MnemonicValidator(WordList wordList) {
        this.wordList = wordList;
    }

    public MnemonicValidator() {
        this(WordList.english());
    }

    public ValidationResult validate(String mnemonic) {
        if (mnemonic == null || mnemonic.trim().isEmpty()) {
            LOGGER.warn(
                    "MnemonicValidator validation_failed reason=blank_input impact=mnemonic_rejected"
            );
            return ValidationResult.failure("Mnemonic cannot be null or empty");
        }

        // Splitting, including any handling of the Japanese ideographic space, is done by
        // MnemonicUtils.splitMnemonic, not by the list's own separator.
        String[] words = MnemonicUtils.splitMnemonic(mnemonic);

        LOGGER.debug(
                "MnemonicValidator validation_started word_count={} impact=validation_in_progress",
                words.length
        );

        if (!Bip39Constants.isValidWordCount(words.length)) {
            LOGGER.warn(
                    "MnemonicValidator validation_failed reason=invalid_word_count word_count={} impact=mnemonic_rejected",
                    words.length
            );
            return ValidationResult.failure(
                "Invalid word count: " + words.length +
                " (must be 12, 15, 18, 21, or 24)"
            );
        }

        List<String> invalidWords = new ArrayList<>();
        int[] wordIndexes = new int[words.length];

        // Every word is looked up even after one fails, so the message names all unknown words at
        // once; lookups are exact, case-sensitive matches.
        for (int i = 0; i < words.length; i++) {
            int index = wordList.getIndex(words[i]);
            if (index == -1) {
                invalidWords.add(words[i]);
            }
            // Unknown words store -1 here, but in that case the method returns before the checksum
            // stage.
            wordIndexes[i] = index;
        }

        if (!invalidWords.isEmpty()) {
            LOGGER.warn(
                    "MnemonicValidator validation_failed reason=unknown_words invalid_word_count={} impact=mnemonic_rejected",
                    invalidWords.size()
            );
            return ValidationResult.failure(
                "Invalid words not in " + wordList.getLanguage() +
                " wordlist: " + invalidWords
            );
        }

        if (!validateChecksum(wordIndexes)) {
            LOGGER.warn(
                    "MnemonicValidator validation_failed reason=checksum_mismatch word_count={} impact=mnemonic_rejected",
                    words.length
            );
            return ValidationResult.failure("Invalid checksum");
        }

        LOGGER.debug(
                "MnemonicValidator validation_succeeded word_count={} impact=mnemonic_accepted",
                words.length
        );

        return ValidationResult.success();
    }

    public void validateOrThrow(String mnemonic) throws InvalidMnemonicException {
        ValidationResult result = validate(mnemonic);
        if (!result.isValid()) {
            throw new InvalidMnemonicException(result.getErrorMessage());
        }
    }

    public boolean isValid(String mnemonic) {
        return validate(mnemonic).isValid();
    }

    /**
     * Worked case: 12 words give 128 entropy bits, 4 checksum bits and 132 total bits, packed into
     * 17 bytes; bytes 0-15 are the entropy, and the top 4 bits of byte 16 are compared with the
     * top 4 bits of SHA-256(entropy)[0]. Both temporary arrays are zeroed even if hashing throws.
     */
    private boolean validateChecksum(int[] wordIndexes) {
        int wordCount = wordIndexes.length;
        int entropyBits = Bip39Constants.wordCountToEntropyBits(wordCount);
        int checksumBits = entropyBits / Bip39Constants.CHECKSUM_RATIO;
        int totalBits = entropyBits + checksumBits;

        byte[] entropyWithChecksum = wordIndexesToBytes(wordIndexes, totalBits);
        byte[] entropy = extractEntropy(entropyWithChecksum, entropyBits);

        try {
            byte expectedChecksum = CryptoUtils.sha256FirstByte(entropy);
            byte actualChecksum = extractChecksum(entropyWithChecksum, entropyBits, checksumBits);

            return checksumsMatch(expectedChecksum, actualChecksum, checksumBits);
        } finally {
            Arrays.fill(entropy, (byte) 0);
            Arrays.fill(entropyWithChecksum, (byte) 0);
        }
    }

    private byte[] wordIndexesToBytes(int[] wordIndexes, int totalBits) {
        // Rounds up to whole bytes; trailing bits stay zero because write11Bits only ORs into this
        // freshly zeroed array.
        byte[] entropyWithChecksum = new byte[(totalBits + 7) / Bip39Constants.BITS_PER_BYTE];
        for (int i = 0; i < wordIndexes.length; i++) {
            int bitIndex = i * Bip39Constants.BITS_PER_WORD;
            write11Bits(entropyWithChecksum, bitIndex, wordIndexes[i]);
        }
        return entropyWithChecksum;
    }

    private byte[] extractEntropy(byte[] entropyWithChecksum, int entropyBits) {
        int entropyBytes = entropyBits / Bip39Constants.BITS_PER_BYTE;
        return Arrays.copyOf(entropyWithChecksum, entropyBytes);
    }

    /**
     * Valid entropy lengths are multiples of 32 bits, so the checksum starts on a byte boundary
     * and the first branch returns the whole byte; bits past the checksum are masked off in
     * checksumsMatch.
     */
    private byte extractChecksum(byte[] entropyWithChecksum, int entropyBits, int checksumBits) {
        if (checksumBits == 0) {
            return 0;
        }

        int checksumByteIndex = entropyBits / Bip39Constants.BITS_PER_BYTE;
        int checksumBitOffset = entropyBits % Bip39Constants.BITS_PER_BYTE;

        if (checksumBitOffset == 0) {
            return entropyWithChecksum[checksumByteIndex];
        } else {
            int shift = Bip39Constants.BITS_PER_BYTE - checksumBitOffset;
            return (byte) (entropyWithChecksum[checksumByteIndex] & (0xFF << shift));
        }
    }

    private boolean checksumsMatch(byte expectedChecksum, byte actualChecksum, int checksumBits) {
        if (checksumBits == 0) {
            return true;
        }

        // Keeps the top checksumBits bits: 4 gives 0xF0 and 8 gives 0xFF; the & 0xFF drops bits
        // shifted above the byte, and the byte-to-int sign extension is cut off by the same mask.
        int mask = (0xFF << (Bip39Constants.BITS_PER_BYTE - checksumBits)) & 0xFF;
        return (expectedChecksum & mask) == (actualChecksum & mask);
    }

    /**
     * Inverse of the generator's extract11Bits: the index is shifted so its 11 bits start at
     * bitOffset within a 24-bit window and ORed into up to three bytes, skipping any past the
     * array end; the value must fit in 11 bits or it spills into neighbouring words.
     */
    private void write11Bits(byte[] data, int bitIndex, int value) {
        int byteIndex = bitIndex / Bip39Constants.BITS_PER_BYTE;
        int bitOffset = bitIndex % Bip39Constants.BITS_PER_BYTE;
        int shifted = value << (13 - bitOffset);

        if (byteIndex < data.length) {
            data[byteIndex] |= (shifted >> 16) & 0xFF;
        }
        if (byteIndex + 1 < data.length) {
            data[byteIndex + 1] |= (shifted >> 8) & 0xFF;
        }
        if (byteIndex + 2 < data.length) {
            data[byteIndex + 2] |= shifted & 0xFF;
        }
    }

    /**
     * Immutable outcome of validate; errorMessage is null on success and set on every failure.
     */
    public static class ValidationResult {
        private final boolean valid;
        private final String errorMessage;

        private ValidationResult(boolean valid, String errorMessage) {
            this.valid = valid;
            this.errorMessage = errorMessage;
        }

        public boolean isValid() {
            return valid;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public static ValidationResult success() {
            return new ValidationResult(true, null);
        }

        public static ValidationResult failure(String errorMessage) {
            return new ValidationResult(false, errorMessage);
        }
    }

    /**
     * Checked exception from validateOrThrow, carrying the failed result's message.
     */
    public static class InvalidMnemonicException extends Exception {
        public InvalidMnemonicException(String message) {
            super(message);
        }
    }

    public WordList getWordList() {
        return wordList;
    }
}
