/*
 * Derives the BIP39 seed by passing the mnemonic words and passphrase to bitcoinj's
 * MnemonicCode.toSeed, which runs PBKDF2 over them. The string overload splits the mnemonic first,
 * while the list overload takes the words as given. Only blank input is rejected here, so word
 * count, wordlist membership and checksum are not checked before hashing. A null passphrase is
 * treated as empty and gives the same seed as "".
 */
package xyz.lanlevio.bips.bip39;

import java.util.Arrays;
import java.util.List;

import org.bitcoinj.crypto.MnemonicCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.lanlevio.bips.util.HexUtils;
import xyz.lanlevio.bips.util.MnemonicUtils;

public final class SeedCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(SeedCalculator.class);

    /**
     * Throwing stops even reflective construction of this static-only class.
     */
    private SeedCalculator() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    public static byte[] calculateSeed(String mnemonic, String passphrase) {
        if (mnemonic == null || mnemonic.trim().isEmpty()) {
            LOGGER.warn(
                    "SeedCalculator calculate_seed_failed reason=blank_mnemonic impact=seed_not_generated"
            );
            throw new IllegalArgumentException("Mnemonic cannot be null or empty");
        }

        List<String> words = Arrays.asList(MnemonicUtils.splitMnemonic(mnemonic));

        LOGGER.debug(
                "SeedCalculator calculate_seed_started word_count={} impact=pbkdf2_running",
                words.size()
        );

        // The seed is 64 bytes per BIP39; this class does not clear it, and the caller owns the
        // returned array.
        byte[] seed = MnemonicCode.toSeed(words, passphrase != null ? passphrase : "");

        LOGGER.debug(
                "SeedCalculator calculate_seed_succeeded word_count={} impact=seed_generated",
                words.size()
        );

        return seed;
    }

    public static byte[] calculateSeed(String mnemonic) {
        return calculateSeed(mnemonic, "");
    }

    public static byte[] calculateSeed(List<String> words, String passphrase) {
        if (words == null || words.isEmpty()) {
            LOGGER.warn(
                    "SeedCalculator calculate_seed_failed reason=empty_word_list impact=seed_not_generated"
            );
            throw new IllegalArgumentException("Word list cannot be null or empty");
        }

        LOGGER.debug(
                "SeedCalculator calculate_seed_started word_count={} impact=pbkdf2_running",
                words.size()
        );

        byte[] seed = MnemonicCode.toSeed(words, passphrase != null ? passphrase : "");

        LOGGER.debug(
                "SeedCalculator calculate_seed_succeeded word_count={} impact=seed_generated",
                words.size()
        );

        return seed;
    }

    /**
     * Null maps to null rather than throwing, so an absent seed passes through.
     */
    public static String toHex(byte[] seed) {
        if (seed == null) {
            return null;
        }
        return HexUtils.toHex(seed);
    }
}
