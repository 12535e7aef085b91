/*
 * Derives deterministic secrets and blinding factors from a mnemonic and a keyset id on a fixed
 * five-level path: purpose 129372', coin 0', keyset id', counter', then unhardened 0 for a secret
 * or 1 for a blinding factor. A hex or byte keyset id is first reduced modulo 2^31 - 1 so it fits
 * a hardened index, then the path is either formatted as text for Bip32.deriveKey or built as a
 * ChildNumber array. The mnemonic entry points get a seed and master key through Bip32, derive,
 * and then overwrite the seed with zeros. Results are raw private-key bytes or a
 * SecretAndBlindingFactor record holding copies of both, and Nut13DerivationParams with its
 * builder carries the inputs.
 */
package xyz.lanlevio.bips.bip32.nut;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.lanlevio.bips.bip32.Bip32;
import xyz.lanlevio.bips.util.HexUtils;

public class Nut13Derivation {

    private static final Logger LOGGER = LoggerFactory.getLogger(Nut13Derivation.class);

    public static final int NUT13_PURPOSE = 129372;
    public static final int COIN_TYPE = 0;
    public static final int INDEX_SECRET = 0;
    public static final int INDEX_BLINDING_FACTOR = 1;

    /**
     * Reducing by 2^31 - 1 keeps every keyset id in 0 to 2^31 - 2, below the hardened bit, so it
     * can serve as a hardened index.
     */
    private static final long KEYSET_ID_MODULUS = 2147483647L; // 2^31 - 1

    public static int keysetIdToInt(String keysetIdHex) {
        if (keysetIdHex == null || keysetIdHex.isEmpty()) {
            LOGGER.warn("Nut13Derivation keyset_id_to_int_failed reason=blank_input impact=derivation_aborted");
            throw new IllegalArgumentException("Keyset ID cannot be null or empty");
        }

        // Surrounding whitespace and an optional 0x or 0X prefix are removed before parsing.
        String normalizedHex = keysetIdHex.trim();
        if (normalizedHex.toLowerCase().startsWith("0x")) {
            normalizedHex = normalizedHex.substring(2);
        }

        // Text that is not hex throws NumberFormatException, an IllegalArgumentException subtype;
        // without a minus sign the value is non-negative, so "ff" is 255.
        BigInteger keysetId = new BigInteger(normalizedHex, 16);
        BigInteger modulus = BigInteger.valueOf(KEYSET_ID_MODULUS);
        // For example "80000000" is 2^31 and reduces to 1, while "1f" stays 31; the result is
        // always below 2^31, so intValue cannot overflow.
        BigInteger reduced = keysetId.mod(modulus);
        LOGGER.debug(
                "Nut13Derivation keyset_id_to_int_succeeded normalized_length={} keyset_id_int={} impact=derivation_continues",
                normalizedHex.length(),
                reduced.intValue());
        return reduced.intValue();
    }

    public static int keysetIdToInt(byte[] keysetIdBytes) {
        if (keysetIdBytes == null || keysetIdBytes.length == 0) {
            LOGGER.warn("Nut13Derivation keyset_id_to_int_failed reason=empty_bytes impact=derivation_aborted");
            throw new IllegalArgumentException("Keyset ID bytes cannot be null or empty");
        }

        // Signum 1 reads the bytes as an unsigned big-endian number, so {0x80, 0, 0, 0} is 2^31
        // and reduces to 1, the same as the hex text "80000000".
        BigInteger keysetId = new BigInteger(1, keysetIdBytes);
        BigInteger modulus = BigInteger.valueOf(KEYSET_ID_MODULUS);
        BigInteger reduced = keysetId.mod(modulus);

        LOGGER.debug(
                "Nut13Derivation keyset_id_to_int_succeeded byte_length={} keyset_id_int={} impact=derivation_continues",
                keysetIdBytes.length,
                reduced.intValue());

        return reduced.intValue();
    }

    public static String buildSecretDerivationPath(int keysetIdInt, int counter) {
        return buildDerivationPath(keysetIdInt, counter, INDEX_SECRET);
    }

    public static String buildBlindingFactorDerivationPath(int keysetIdInt, int counter) {
        return buildDerivationPath(keysetIdInt, counter, INDEX_BLINDING_FACTOR);
    }

    private static String buildDerivationPath(int keysetIdInt, int counter, int finalIndex) {
        // Only the last level is unhardened: keysetIdInt 1 and counter 5 give
        // "m/129372'/0'/1'/5'/0" for a secret, and the same path ending in /1 for a blinding
        // factor. A negative counter prints as "-5'", which Bip32's parser rejects.
        return String.format("m/%d'/%d'/%d'/%d'/%d",
                NUT13_PURPOSE,
                COIN_TYPE,
                keysetIdInt,
                counter,
                finalIndex);
    }

    public static byte[] deriveSecret(DeterministicKey masterKey, String keysetIdHex, int counter) {
        int keysetIdInt = keysetIdToInt(keysetIdHex);
        String path = buildSecretDerivationPath(keysetIdInt, counter);
        DeterministicKey derivedKey = Bip32.deriveKey(masterKey, path);
        LOGGER.debug(
                "Nut13Derivation derive_secret_succeeded keyset_id_int={} counter={} impact=secret_ready",
                keysetIdInt,
                counter);
        // The leaf's raw private key is returned, not its public key or chain code.
        return Bip32.getPrivateKeyBytes(derivedKey);
    }

    public static byte[] deriveBlindingFactor(DeterministicKey masterKey, String keysetIdHex, int counter) {
        int keysetIdInt = keysetIdToInt(keysetIdHex);
        String path = buildBlindingFactorDerivationPath(keysetIdInt, counter);
        DeterministicKey derivedKey = Bip32.deriveKey(masterKey, path);
        LOGGER.debug(
                "Nut13Derivation derive_blinding_factor_succeeded keyset_id_int={} counter={} impact=blinding_factor_ready",
                keysetIdInt,
                counter);
        return Bip32.getPrivateKeyBytes(derivedKey);
    }

    public static DeterministicKey deriveSecretKey(DeterministicKey masterKey, int keysetIdInt, int counter) {
        return deriveKey(masterKey, keysetIdInt, counter, INDEX_SECRET);
    }

    public static DeterministicKey deriveBlindingFactorKey(DeterministicKey masterKey, int keysetIdInt, int counter) {
        return deriveKey(masterKey, keysetIdInt, counter, INDEX_BLINDING_FACTOR);
    }

    /**
     * Builds the same five levels as buildDerivationPath directly as ChildNumber values, skipping
     * formatting and parsing; keysetIdInt is expected to be reduced already and is not reduced
     * again here.
     */
    private static DeterministicKey deriveKey(DeterministicKey masterKey, int keysetIdInt, int counter, int finalIndex) {
        ChildNumber[] path = new ChildNumber[] {
            new ChildNumber(NUT13_PURPOSE, true),
            new ChildNumber(COIN_TYPE, true),
            new ChildNumber(keysetIdInt, true),
            new ChildNumber(counter, true),
            new ChildNumber(finalIndex, false)
        };

        return Bip32.deriveKey(masterKey, path);
    }

    public static byte[] deriveSecretFromMnemonic(String mnemonicPhrase, String passphrase, String keysetIdHex, int counter) {
        // A null mnemonic or keyset id fails in the record constructor, and a null passphrase
        // becomes empty there.
        return deriveSecretFromMnemonic(Nut13DerivationParams.builder()
                .mnemonicPhrase(mnemonicPhrase)
                .passphrase(passphrase)
                .keysetIdHex(keysetIdHex)
                .counter(counter)
                .build());
    }

    public static byte[] deriveBlindingFactorFromMnemonic(String mnemonicPhrase, String passphrase, String keysetIdHex, int counter) {
        return deriveBlindingFactorFromMnemonic(Nut13DerivationParams.builder()
                .mnemonicPhrase(mnemonicPhrase)
                .passphrase(passphrase)
                .keysetIdHex(keysetIdHex)
                .counter(counter)
                .build());
    }

    public static byte[] deriveSecretFromMnemonic(Nut13DerivationParams params) {
        Objects.requireNonNull(params, "params cannot be null");
        // The seed and master key are created before the try, so the finally below covers only the
        // derivation step.
        byte[] seed = Bip32.mnemonicToSeed(params.getMnemonicPhrase(), params.getPassphrase());
        DeterministicKey masterKey = Bip32.deriveMasterKey(seed);
        try {
            LOGGER.debug(
                    "Nut13Derivation derive_secret_from_mnemonic_started counter={} impact=seed_material_loaded",
                    params.getCounter());
            return deriveSecret(masterKey, params.getKeysetIdHex(), params.getCounter());
        } finally {
            // Zeroing in finally clears the seed whether deriveSecret returns or throws; the
            // returned bytes come from the derived key, not from this array.
            Arrays.fill(seed, (byte) 0);
        }
    }

    public static byte[] deriveBlindingFactorFromMnemonic(Nut13DerivationParams params) {
        Objects.requireNonNull(params, "params cannot be null");
        byte[] seed = Bip32.mnemonicToSeed(params.getMnemonicPhrase(), params.getPassphrase());
        DeterministicKey masterKey = Bip32.deriveMasterKey(seed);
        try {
            LOGGER.debug(
                    "Nut13Derivation derive_blinding_factor_from_mnemonic_started counter={} impact=seed_material_loaded",
                    params.getCounter());
            return deriveBlindingFactor(masterKey, params.getKeysetIdHex(), params.getCounter());
        } finally {
            Arrays.fill(seed, (byte) 0);
        }
    }

    public static SecretAndBlindingFactor deriveSecretAndBlindingFactor(Nut13DerivationParams params) {
        Objects.requireNonNull(params, "params cannot be null");
        byte[] seed = Bip32.mnemonicToSeed(params.getMnemonicPhrase(), params.getPassphrase());
        // One seed and master key serve both derivations instead of being built twice.
        DeterministicKey masterKey = Bip32.deriveMasterKey(seed);

        try {
            SecretAndBlindingFactor secretAndBlindingFactor =
                    deriveSecretAndBlindingFactor(masterKey, params.getKeysetIdHex(), params.getCounter());
            LOGGER.debug(
                    "Nut13Derivation derive_secret_and_blinding_from_mnemonic_succeeded counter={} impact=secrets_ready",
                    params.getCounter());
            return secretAndBlindingFactor;
        } finally {
            Arrays.fill(seed, (byte) 0);
        }
    }

    public static SecretAndBlindingFactor deriveSecretAndBlindingFactor(DeterministicKey masterKey, String keysetIdHex, int counter) {
        byte[] secret = deriveSecret(masterKey, keysetIdHex, counter);
        byte[] blindingFactor = deriveBlindingFactor(masterKey, keysetIdHex, counter);
        // The record copies both arrays, so the locals can be zeroed right after; zeroing them
        // before this line would store zeros in the record.
        SecretAndBlindingFactor secretAndBlindingFactor = new SecretAndBlindingFactor(secret, blindingFactor);
        Arrays.fill(secret, (byte) 0);
        Arrays.fill(blindingFactor, (byte) 0);
        LOGGER.debug(
                "Nut13Derivation derive_secret_and_blinding_succeeded keyset_id_hex_length={} counter={} impact=secrets_ready",
                keysetIdHex.length(),
                counter);
        return secretAndBlindingFactor;
    }

    /**
     * The compact constructor and the accessors copy the arrays, so neither the caller's input nor
     * a returned array can change the stored bytes. The generated equals and hashCode compare
     * these array fields by reference, not by content.
     */
    public record SecretAndBlindingFactor(byte[] secret, byte[] blindingFactor) {
        public SecretAndBlindingFactor {
            // requireNonNull runs before secret.length is read, so a null argument fails with the
            // named message.
            secret = Arrays.copyOf(Objects.requireNonNull(secret, "secret cannot be null"), secret.length);
            blindingFactor = Arrays.copyOf(
                    Objects.requireNonNull(blindingFactor, "blindingFactor cannot be null"),
                    blindingFactor.length);
        }

        public byte[] secret() {
            return Arrays.copyOf(secret, secret.length);
        }

        public byte[] blindingFactor() {
            return Arrays.copyOf(blindingFactor, blindingFactor.length);
        }

        public byte[] getSecret() {
            return secret();
        }

        public byte[] getBlindingFactor() {
            return blindingFactor();
        }

        /**
         * The hex getters pass the stored arrays to HexUtils directly rather than copies.
         */
        public String getSecretHex() {
            return HexUtils.toHex(secret);
        }

        public String getBlindingFactorHex() {
            return HexUtils.toHex(blindingFactor);
        }
    }

    public record Nut13DerivationParams(String mnemonicPhrase, String passphrase, String keysetIdHex, int counter) {
        public Nut13DerivationParams {
            Objects.requireNonNull(mnemonicPhrase, "mnemonicPhrase cannot be null");
            Objects.requireNonNull(keysetIdHex, "keysetIdHex cannot be null");
            // A null passphrase becomes empty, so getPassphrase never returns null.
            passphrase = passphrase == null ? "" : passphrase;
        }

        public Nut13DerivationParams(String mnemonicPhrase, String keysetIdHex, int counter) {
            this(mnemonicPhrase, "", keysetIdHex, counter);
        }

        public String getMnemonicPhrase() {
            return mnemonicPhrase;
        }

        public String getPassphrase() {
            return passphrase;
        }

        public String getKeysetIdHex() {
            return keysetIdHex;
        }

        public int getCounter() {
            return counter;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private String mnemonicPhrase;
            private String passphrase = "";
            private String keysetIdHex;
            /**
             * Kept boxed so build can tell an unset counter from a counter of 0.
             */
            private Integer counter;

            private Builder() {
            }

            public Builder mnemonicPhrase(String mnemonicPhrase) {
                this.mnemonicPhrase = mnemonicPhrase;
                return this;
            }

            public Builder passphrase(String passphrase) {
                this.passphrase = passphrase;
                return this;
            }

            public Builder keysetIdHex(String keysetIdHex) {
                this.keysetIdHex = keysetIdHex;
                return this;
            }

            public Builder counter(int counter) {
                this.counter = counter;
                return this;
            }

            public Nut13DerivationParams build() {
                // Only the counter is checked here; a missing mnemonic or keyset id fails in the
                // record constructor with a NullPointerException.
                if (counter == null) {
                    throw new IllegalStateException("counter must be provided");
                }
                return new Nut13DerivationParams(mnemonicPhrase, passphrase, keysetIdHex, counter);
            }
        }
    }
}
