/*
 * Checks NUT-13 derivation of a secret and a blinding factor from a phrase, a keyset id and a
 * counter against fixed hex values. It also checks that a keyset id gives the same integer in
 * three forms, and that the path builder and deriveSecretKey agree on one master key. A blank id
 * and a params builder with no counter must both be refused.
 */
package xyz.lanlevio.bips.bip32.nut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bitcoinj.crypto.DeterministicKey;
import org.junit.jupiter.api.Test;

import xyz.lanlevio.bips.bip32.Bip32;
import xyz.lanlevio.bips.util.HexUtils;

class Nut13DerivationTest {

    private static final String PHRASE =
            "half depart obvious quality work element tank gorilla view sugar picture humble";
    private static final String KEYSET_ID = "009a1f293253e41e";

    @Test
    void derivesVectorSecretAndBlindingFactor() {
        // The counter is set explicitly because rejectsBlankKeysetIdAndMissingCounter shows that
        // build() throws IllegalStateException without one, so 0 is not a default.
        Nut13Derivation.SecretAndBlindingFactor result = Nut13Derivation.deriveSecretAndBlindingFactor(
                Nut13Derivation.Nut13DerivationParams.builder().mnemonicPhrase(PHRASE).keysetIdHex(KEYSET_ID).counter(0).build());
        assertEquals("485011f43e1617912d85c47f8b5253689e1439deb4a127341fe9c686d1fb6848", result.getSecretHex());
        assertEquals("ad00d431add9c673e843d4c2bf9a778a5f402b985b8da2d5550bf39cda41d679", result.getBlindingFactorHex());
    }

    @Test
    void keysetIdFormsAndDerivationRoutesAgree() {
        // Plain hex, 0x-prefixed hex and raw bytes must all reduce to 864559728.
        assertEquals(864559728, Nut13Derivation.keysetIdToInt(KEYSET_ID));
        assertEquals(864559728, Nut13Derivation.keysetIdToInt("0x" + KEYSET_ID));
        assertEquals(864559728, Nut13Derivation.keysetIdToInt(HexUtils.fromHex(KEYSET_ID)));

        // The master key is built by hand with an empty passphrase. Deriving along
        // buildSecretDerivationPath(864559728, 3) must match deriveSecretKey for the same id and
        // counter, so both routes share one path layout.
        DeterministicKey master = Bip32.deriveMasterKey(Bip32.mnemonicToSeed(PHRASE, ""));
        assertEquals(Bip32.deriveKey(master, Nut13Derivation.buildSecretDerivationPath(864559728, 3)),
                Nut13Derivation.deriveSecretKey(master, 864559728, 3));
    }

    @Test
    void rejectsBlankKeysetIdAndMissingCounter() {
        assertThrows(IllegalArgumentException.class, () -> Nut13Derivation.keysetIdToInt(""));
        assertThrows(IllegalStateException.class,
                () -> Nut13Derivation.Nut13DerivationParams.builder().mnemonicPhrase(PHRASE).keysetIdHex(KEYSET_ID).build());
    }
}
