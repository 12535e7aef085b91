/*
 * Exercises the Bip39 facade from phrase generation through validation to seed and master key.
 * Random phrases are checked only by their word count and by passing validation. Generation from
 * given entropy, seed stretching and master key export are compared with VECTOR_PHRASE,
 * VECTOR_SEED and an extended private key string. The validation test pins the exact error text
 * for each fault, so rewording a validator message breaks it.
 */
package xyz.lanlevio.bips.bip39;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.SecureRandom;
import java.util.List;

import org.bitcoinj.params.MainNetParams;
import org.junit.jupiter.api.Test;

import xyz.lanlevio.bips.util.HexUtils;

class Bip39Test {

    static final String VECTOR_PHRASE =
            "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    static final String VECTOR_SEED = "c55257c360c07c72029aebc1b53c05ed0362ada38ead3e3e9efa3708e53495531f09a6987599d18264c1e1c92f2cf141630c7a3c4ab7c81b2f001698e7463b04";

    @Test
    void generatesRandomMnemonicThatValidates() {
        // The phrase is split on a single ASCII space, so English words must be joined by exactly
        // one space.
        String english = Bip39.generateMnemonic(12);
        assertEquals(12, english.split(" ").length);
        assertTrue(Bip39.isValidMnemonic(english));

        WordList french = WordList.french();
        // The French list is passed to both generation and validation, because the phrase's words
        // come from that list.
        String frenchPhrase = Bip39.generateMnemonic(24, french, new SecureRandom());
        assertEquals(24, frenchPhrase.split(" ").length);
        assertTrue(Bip39.isValidMnemonic(frenchPhrase, french));

        // 13 is refused because the only accepted counts are 12, 15, 18, 21 and 24, as the
        // validation message lists them.
        assertThrows(IllegalArgumentException.class, () -> Bip39.generateMnemonic(13));
    }

    @Test
    void generatesMnemonicFromGivenEntropy() {
        assertEquals(VECTOR_PHRASE, Bip39.generateMnemonic(new byte[16]));
        // The facade and MnemonicGenerator from hex must give the same phrase for the same 16
        // bytes.
        assertEquals(VECTOR_PHRASE, new MnemonicGenerator().generateFromHex("00".repeat(16)));

        for (int length : new int[] {15, 17, 33}) {
            assertThrows(IllegalArgumentException.class, () -> Bip39.generateMnemonic(new byte[length]));
        }
        // Odd-length hex such as "000" cannot form whole bytes and is refused.
        assertThrows(IllegalArgumentException.class, () -> new MnemonicGenerator().generateFromHex("000"));
    }

    @Test
    void validatesMnemonicAndReportsEachFault() {
        assertTrue(Bip39.validateMnemonic(VECTOR_PHRASE).isValid());
        // Whitespace-only input counts as empty.
        assertEquals("Mnemonic cannot be null or empty", Bip39.validateMnemonic("  ").getErrorMessage());
        assertEquals("Invalid word count: 11 (must be 12, 15, 18, 21, or 24)",
                Bip39.validateMnemonic(VECTOR_PHRASE.substring("abandon ".length())).getErrorMessage());
        // The message lists every unknown word in phrase order, not only the first, and names the
        // list's language.
        assertEquals("Invalid words not in ENGLISH wordlist: [abandom, abowt]",
                Bip39.validateMnemonic(VECTOR_PHRASE.replaceFirst("abandon", "abandom").replace("about", "abowt"))
                        .getErrorMessage());
        // Swapping the last word keeps all 12 words known, so only the checksum check can fail.
        String badChecksum = VECTOR_PHRASE.replace("about", "abandon");
        assertEquals("Invalid checksum", Bip39.validateMnemonic(badChecksum).getErrorMessage());
        assertFalse(Bip39.isValidMnemonic(badChecksum));

        MnemonicValidator validator = new MnemonicValidator();
        // validateOrThrow raises the nested exception with the same message that the result object
        // reports.
        MnemonicValidator.InvalidMnemonicException thrown = assertThrows(
                MnemonicValidator.InvalidMnemonicException.class, () -> validator.validateOrThrow(badChecksum));
        assertEquals("Invalid checksum", thrown.getMessage());
    }

    @Test
    void stretchesMnemonicToSeedWithoutChecking() {
        byte[] seed = Bip39.mnemonicToSeed(VECTOR_PHRASE, "TREZOR");
        assertEquals(VECTOR_SEED, HexUtils.toHex(seed));
        // Leading, trailing, tab and newline whitespace is normalized away before stretching, so
        // the seed is unchanged.
        assertArrayEquals(seed, Bip39.mnemonicToSeed("  " + VECTOR_PHRASE.replace(" ", " \t ") + "\n", "TREZOR"));
        assertArrayEquals(seed, Bip39.wordsToSeed(List.of(VECTOR_PHRASE.split(" ")), "TREZOR"));
        // The one-argument form must equal an explicit null passphrase.
        assertArrayEquals(Bip39.mnemonicToSeed(VECTOR_PHRASE), Bip39.mnemonicToSeed(VECTOR_PHRASE, null));

        assertThrows(IllegalArgumentException.class, () -> Bip39.mnemonicToSeed(" ", "TREZOR"));
        assertThrows(IllegalArgumentException.class, () -> Bip39.wordsToSeed(List.of(), "TREZOR"));
    }

    @Test
    void derivesMasterKeyFromMnemonic() {
        // The master key is serialized as a Base58 mainnet extended private key and compared as a
        // whole string.
        assertEquals(
                "xprv9s21ZrQH143K3h3fDYiay8mocZ3afhfULfb5GX8kCBdno77K4HiA15Tg23wpbeF1pLfs1c5SPmYHrEpTuuRhxMwvKDwqdKiGJS9XFKzUsAF",
                Bip39.mnemonicToMasterKey(VECTOR_PHRASE, "TREZOR").serializePrivB58(MainNetParams.get()));
    }
}
