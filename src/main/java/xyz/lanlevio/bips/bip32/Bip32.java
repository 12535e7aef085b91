/*
 * Static helpers that turn a BIP39 mnemonic into a seed, the seed into a bitcoinj master key, and
 * the master key into a child key by walking a derivation path given as text or as explicit
 * ChildNumber values. The usual order is mnemonicToSeed, then deriveMasterKey, then deriveKey, and
 * deriveKeyFromMnemonic chains all three in one call. Path text is split by parsePath into steps
 * through parseChildNumber, and each step is applied to the key produced by the previous one.
 * Failed mnemonic, seed, path and private-key checks are logged at warn level and raised as
 * IllegalArgumentException. The class keeps no state beyond its logger.
 */
package xyz.lanlevio.bips.bip32;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.lanlevio.bips.util.CryptoUtils;
import xyz.lanlevio.bips.util.HexUtils;

public final class Bip32 {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bip32.class);

    /**
     * Throwing here means that even a reflective call to the private constructor cannot produce an
     * instance.
     */
    private Bip32() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    @Nonnull
    public static byte[] mnemonicToSeed(@Nonnull List<String> mnemonic, @Nullable String passphrase) {
        try {
            // check validates the word count, that each word is in the word list, and the
            // checksum, throwing one of the MnemonicException subtypes caught below, so toSeed
            // only runs on a valid phrase.
            MnemonicCode.INSTANCE.check(mnemonic);

            // A null passphrase is treated as the empty passphrase, so null and "" give the same
            // seed for the same words.
            byte[] seed = MnemonicCode.toSeed(mnemonic, passphrase != null ? passphrase : "");
            LOGGER.debug(
                    "Bip32 mnemonic_to_seed_succeeded word_count={} impact=seed_generated",
                    mnemonic.size());
            return seed;

        } catch (MnemonicException.MnemonicLengthException e) {
            LOGGER.warn("Bip32 mnemonic_to_seed_failed reason=invalid_length impact=seed_not_generated");
            throw new IllegalArgumentException("Invalid mnemonic length: " + e.getMessage(), e);
        } catch (MnemonicException.MnemonicWordException e) {
            LOGGER.warn("Bip32 mnemonic_to_seed_failed reason=invalid_words impact=seed_not_generated");
            throw new IllegalArgumentException("Invalid mnemonic words: " + e.getMessage(), e);
        } catch (MnemonicException.MnemonicChecksumException e) {
            LOGGER.warn("Bip32 mnemonic_to_seed_failed reason=checksum_failure impact=seed_not_generated");
            throw new IllegalArgumentException("Invalid mnemonic checksum: " + e.getMessage(), e);
        } catch (MnemonicException e) {
            // This general catch must stay after the three subtype catches; placed before them it
            // would make them unreachable and the code would not compile.
            LOGGER.warn("Bip32 mnemonic_to_seed_failed reason=mnemonic_error impact=seed_not_generated");
            throw new IllegalArgumentException("Invalid mnemonic: " + e.getMessage(), e);
        }
    }

    @Nonnull
    public static byte[] mnemonicToSeed(@Nonnull String mnemonicPhrase, @Nullable String passphrase) {
        // Splitting on whitespace runs after trim lets tabs, newlines and repeated spaces separate
        // words; a blank phrase becomes one empty word, which fails the length check.
        List<String> words = Arrays.asList(mnemonicPhrase.trim().split("\\s+"));
        return mnemonicToSeed(words, passphrase);
    }

    @Nonnull
    public static DeterministicKey deriveMasterKey(@Nonnull byte[] seed) {
        // A seed from mnemonicToSeed is 64 bytes, so the 16-byte floor only rejects seeds supplied
        // from elsewhere.
        if (seed == null || seed.length < 16) {
            LOGGER.warn(
                    "Bip32 derive_master_key_failed reason=seed_too_short seed_length={} impact=derivation_aborted",
                    seed == null ? 0 : seed.length);
            throw new IllegalArgumentException("Seed must be at least 16 bytes");
        }

        DeterministicKey masterKey = HDKeyDerivation.createMasterPrivateKey(seed);
        LOGGER.debug(
                "Bip32 derive_master_key_succeeded seed_length={} impact=master_key_ready",
                seed.length);
        return masterKey;
    }

    @Nonnull
    public static DeterministicKey deriveKey(@Nonnull DeterministicKey masterKey, @Nonnull String path) {
        if (path == null || path.isEmpty()) {
            LOGGER.warn("Bip32 derive_key_failed reason=blank_path impact=derivation_aborted");
            throw new IllegalArgumentException("Path cannot be null or empty");
        }

        List<ChildNumber> childNumbers = parsePath(path);

        LOGGER.debug(
                "Bip32 derive_key_started path={} depth={} impact=derivation_in_progress",
                path,
                childNumbers.size());

        DeterministicKey currentKey = masterKey;
        // Each step derives from the previous key, so order matters: "m/44'/0'/1" takes hardened
        // child 44 of the master, then hardened 0 of that, then unhardened 1, depth 3. "m/" parses
        // to no steps and returns masterKey unchanged.
        for (ChildNumber childNumber : childNumbers) {
            currentKey = HDKeyDerivation.deriveChildKey(currentKey, childNumber);
        }

        LOGGER.debug(
                "Bip32 derive_key_succeeded path={} depth={} impact=child_key_ready",
                path,
                childNumbers.size());
        return currentKey;
    }

    public static DeterministicKey deriveKey(DeterministicKey masterKey, ChildNumber... childNumbers) {
        // With no child numbers the loop does nothing and masterKey itself is returned.
        DeterministicKey currentKey = masterKey;
        LOGGER.debug(
                "Bip32 derive_key_started child_count={} impact=derivation_in_progress",
                childNumbers.length);
        for (ChildNumber childNumber : childNumbers) {
            currentKey = HDKeyDerivation.deriveChildKey(currentKey, childNumber);
        }
        LOGGER.debug(
                "Bip32 derive_key_succeeded child_count={} impact=child_key_ready",
                childNumbers.length);
        return currentKey;
    }

    public static DeterministicKey deriveKeyFromMnemonic(String mnemonicPhrase, String passphrase, String path) {
        byte[] seed = mnemonicToSeed(mnemonicPhrase, passphrase);
        DeterministicKey masterKey = deriveMasterKey(seed);
        return deriveKey(masterKey, path);
    }

    public static byte[] getPrivateKeyBytes(DeterministicKey key) {
        // A key without its private part is turned into an IllegalArgumentException here, before
        // getPrivKeyBytes is reached.
        if (!key.hasPrivKey()) {
            LOGGER.warn("Bip32 get_private_key_bytes_failed reason=missing_private_key impact=request_denied");
            throw new IllegalArgumentException("Key does not have private key component");
        }
        return key.getPrivKeyBytes();
    }

    public static byte[] getPublicKeyBytes(DeterministicKey key, boolean compressed) {
        // The compressed branch gives the 33-byte point encoding and the uncompressed branch the
        // 65-byte one.
        return compressed ? key.getPubKey() : key.getPubKeyPoint().getEncoded(false);
    }

    public static byte[] getChainCode(DeterministicKey key) {
        return key.getChainCode();
    }

    public static List<ChildNumber> parsePath(String path) {
        if (path == null || path.isEmpty()) {
            LOGGER.warn("Bip32 parse_path_failed reason=blank_path impact=derivation_aborted");
            throw new IllegalArgumentException("Path cannot be null or empty");
        }

        String normalizedPath = path.trim();
        // Lower-casing lets "M/" count as the root prefix too; the prefix is only stripped when a
        // slash follows it.
        if (normalizedPath.toLowerCase().startsWith("m/")) {
            normalizedPath = normalizedPath.substring(2);
        }

        String[] components = normalizedPath.split("/");
        // Empty components from leading, trailing or doubled slashes are dropped, so "m/0//1/"
        // yields two steps.
        return Arrays.stream(components)
                .filter(s -> !s.isEmpty())
                .map(Bip32::parseChildNumber)
                .collect(Collectors.toList());
    }

    private static ChildNumber parseChildNumber(String component) {
        if (component == null || component.isEmpty()) {
            LOGGER.warn("Bip32 parse_child_number_failed reason=blank_component impact=derivation_aborted");
            throw new IllegalArgumentException("Child number component cannot be empty");
        }

        // A trailing apostrophe, h or H marks a hardened index and is cut off before parsing, so
        // "44'" and "44h" both give index 44 hardened.
        boolean hardened = component.endsWith("'") || component.endsWith("h") || component.endsWith("H");
        String numberStr = component;

        if (hardened) {
            numberStr = component.substring(0, component.length() - 1);
        }

        try {
            // A minus sign or non-digit text such as "44x" raises NumberFormatException, which is
            // rethrown below with the original component in the message.
            int index = Integer.parseUnsignedInt(numberStr);
            return new ChildNumber(index, hardened);
        } catch (NumberFormatException e) {
            LOGGER.warn(
                    "Bip32 parse_child_number_failed reason=invalid_number component={} impact=derivation_aborted",
                    component);
            throw new IllegalArgumentException("Invalid child number: " + component, e);
        }
    }

    /**
     * @deprecated Use {@link HexUtils#toHex(byte[])} instead.
     */
    @Deprecated
    public static String bytesToHex(byte[] bytes) {
        // Null is answered here with null instead of being passed on to HexUtils.
        if (bytes == null) {
            return null;
        }
        return HexUtils.toHex(bytes);
    }

    /**
     * @deprecated Use {@link HexUtils#fromHex(String)} instead.
     */
    @Deprecated
    public static byte[] hexToBytes(String hex) {
        return HexUtils.fromHex(hex);
    }

    /**
     * @deprecated Use {@link CryptoUtils#sha256(byte[])} instead.
     */
    @Deprecated
    public static byte[] sha256(byte[] data) {
        return CryptoUtils.sha256(data);
    }
}
