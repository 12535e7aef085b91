/*
 * Checks the Bip32 facade against fixed expected values: a seed from a passphrase-protected
 * phrase, keys derived from a 16-byte seed along a path given as text or as child numbers, and
 * public key and chain code bytes. It also checks that faulty phrases, short seeds, malformed
 * paths and keys without private bytes are all rejected with IllegalArgumentException. Every test
 * reuses the same static MASTER key.
 */
package xyz.lanlevio.bips.bip32;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.junit.jupiter.api.Test;

import xyz.lanlevio.bips.bip39.Bip39;
import xyz.lanlevio.bips.util.HexUtils;

class Bip32Test {

    private static final String PHRASE =
            "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    /**
     * A 16-byte seed is accepted here, while rejectsShortSeedsAndBadPaths shows that 15 bytes are
     * refused.
     */
    private static final DeterministicKey MASTER =
            Bip32.deriveMasterKey(HexUtils.fromHex("009e604a6e419cd6a010ed980eea3d8a"));

    @Test
    void checkedSeedMatchesVectorAndRejectsFaultyPhrases() {
        assertEquals(
                "c55257c360c07c72029aebc1b53c05ed0362ada38ead3e3e9efa3708e53495531f09a6987599d18264c1e1c92f2cf141630c7a3c4ab7c81b2f001698e7463b04",
                HexUtils.toHex(Bip32.mnemonicToSeed(PHRASE, "TREZOR")));

        // The three phrases fail in different ways: 11 words after the first is dropped, a word
        // missing from the list, and known words whose last word breaks the checksum.
        // Bip32.mnemonicToSeed must refuse each of them even with an empty passphrase.
        for (String faulty : new String[] {
                PHRASE.substring("abandon ".length()), PHRASE.replace("about", "abowt"), PHRASE.replace("about", "abandon")}) {
            assertThrows(IllegalArgumentException.class, () -> Bip32.mnemonicToSeed(faulty, ""));
        }
    }

    @Test
    void derivesVectorOneKeysByPath() {
        assertEquals("e8f32e723decf4051aefac8e2c93c9c5b214313817cdb01a1494b917c8436b35",
                HexUtils.toHex(Bip32.getPrivateKeyBytes(MASTER)));

        DeterministicKey child = Bip32.deriveKey(MASTER, "m/0'/1/2'");
        assertEquals("cbce0d719ecf7431d88e6a89fa1483e02e35092af60c042b1df2ff59fa424dca",
                HexUtils.toHex(Bip32.getPrivateKeyBytes(child)));
        // The markers ', h and H all mean hardened, so this path must yield the same key.
        assertEquals(child, Bip32.deriveKey(MASTER, "m/0h/1/2H"));
        // parsePath keeps the hardened flag on each ChildNumber, and the varargs overload of
        // deriveKey must reach the same key from that list.
        List<ChildNumber> path = Bip32.parsePath("m/0'/1/2'");
        assertEquals(List.of(new ChildNumber(0, true), new ChildNumber(1, false), new ChildNumber(2, true)), path);
        assertEquals(child, Bip32.deriveKey(MASTER, path.toArray(new ChildNumber[0])));

        // deriveKeyFromMnemonic must match the two-step route of master key from phrase, then
        // path.
        assertEquals(Bip32.deriveKey(Bip39.mnemonicToMasterKey(PHRASE, "TREZOR"), "m/44'/0'/0'/0/0"),
                Bip32.deriveKeyFromMnemonic(PHRASE, "TREZOR", "m/44'/0'/0'/0/0"));
    }

    @Test
    void rejectsShortSeedsAndBadPaths() {
        assertThrows(IllegalArgumentException.class, () -> Bip32.deriveMasterKey(new byte[15]));
        // A bare "m" is refused as well as an empty string, so a path needs at least one index;
        // non-numeric and negative indexes are refused too.
        for (String path : new String[] {"", "m", "m/x", "m/-1"}) {
            assertThrows(IllegalArgumentException.class, () -> Bip32.deriveKey(MASTER, path));
        }
    }

    @Test
    void exposesKeyMaterial() {
        byte[] compressed = Bip32.getPublicKeyBytes(MASTER, true);
        byte[] uncompressed = Bip32.getPublicKeyBytes(MASTER, false);
        assertEquals(33, compressed.length);
        assertEquals(65, uncompressed.length);
        assertEquals(0x04, uncompressed[0]);
        // Compressed keys are 33 bytes and uncompressed keys are 65 bytes with a leading 0x04, and
        // bytes 1 to 32 of both hold the same X coordinate.
        assertArrayEquals(Arrays.copyOfRange(compressed, 1, 33), Arrays.copyOfRange(uncompressed, 1, 33));
        assertEquals("873dff81c02f525623fd1fe5167eac3a55a049de3d314bb42ee227ffed37d508",
                HexUtils.toHex(Bip32.getChainCode(MASTER)));

        // Without private bytes, getPrivateKeyBytes throws rather than returning an empty or null
        // result.
        assertThrows(IllegalArgumentException.class, () -> Bip32.getPrivateKeyBytes(MASTER.dropPrivateBytes()));
    }
}
