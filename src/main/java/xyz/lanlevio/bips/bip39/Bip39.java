/*
 * Static entry point that wires the package's pieces together: mnemonic creation goes to
 * MnemonicGenerator, checking goes to MnemonicValidator, seed derivation goes to SeedCalculator,
 * and master key creation feeds that seed into bitcoinj's HDKeyDerivation. Overloads without a
 * WordList use one shared English list, and each call builds a fresh generator or validator around
 * the list it is given.
 */
package xyz.lanlevio.bips.bip39;

import java.security.SecureRandom;
import java.util.List;

import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;

public class Bip39 {
    /**
     * Loaded once at class initialisation; if the English resource is missing or has the wrong
     * size, the WordList constructor throws and the class fails to initialise.
     */
    private static final WordList DEFAULT_WORDLIST = WordList.english();

    public static String generateMnemonic(int wordCount) {
        return generateMnemonic(wordCount, DEFAULT_WORDLIST);
    }

    public static String generateMnemonic(int wordCount, WordList wordList) {
        MnemonicGenerator generator = new MnemonicGenerator(wordList);
        return generator.generateRandom(wordCount);
    }

    public static String generateMnemonic(int wordCount, WordList wordList, SecureRandom random) {
        MnemonicGenerator generator = new MnemonicGenerator(wordList);
        return generator.generateRandom(wordCount, random);
    }

    public static String generateMnemonic(byte[] entropy) {
        return generateMnemonic(entropy, DEFAULT_WORDLIST);
    }

    public static String generateMnemonic(byte[] entropy, WordList wordList) {
        MnemonicGenerator generator = new MnemonicGenerator(wordList);
        return generator.generate(entropy);
    }

    public static boolean isValidMnemonic(String mnemonic) {
        return isValidMnemonic(mnemonic, DEFAULT_WORDLIST);
    }

    public static boolean isValidMnemonic(String mnemonic, WordList wordList) {
        MnemonicValidator validator = new MnemonicValidator(wordList);
        return validator.isValid(mnemonic);
    }

    public static MnemonicValidator.ValidationResult validateMnemonic(String mnemonic) {
        return validateMnemonic(mnemonic, DEFAULT_WORDLIST);
    }

    public static MnemonicValidator.ValidationResult validateMnemonic(String mnemonic, WordList wordList) {
        MnemonicValidator validator = new MnemonicValidator(wordList);
        return validator.validate(mnemonic);
    }

    /**
     * The passphrase feeds the PBKDF2 salt, so the same words with a different passphrase give an
     * unrelated seed; only blank input is rejected on this path.
     */
    public static byte[] mnemonicToSeed(String mnemonic, String passphrase) {
        return SeedCalculator.calculateSeed(mnemonic, passphrase);
    }

    public static byte[] mnemonicToSeed(String mnemonic) {
        return SeedCalculator.calculateSeed(mnemonic, "");
    }

    public static byte[] wordsToSeed(List<String> words, String passphrase) {
        return SeedCalculator.calculateSeed(words, passphrase);
    }

    /**
     * The seed bytes go straight to bitcoinj, which builds the BIP32 root key from them; the seed
     * array is not cleared afterwards.
     */
    public static DeterministicKey mnemonicToMasterKey(String mnemonic, String passphrase) {
        byte[] seed = mnemonicToSeed(mnemonic, passphrase);

        return HDKeyDerivation.createMasterPrivateKey(seed);
    }

    public static DeterministicKey mnemonicToMasterKey(String mnemonic) {
        return mnemonicToMasterKey(mnemonic, "");
    }

    public static WordList getDefaultWordList() {
        return DEFAULT_WORDLIST;
    }

    /**
     * Each call constructs a new WordList, rereading and rechecking the resource, unlike the
     * cached default.
     */
    public static WordList getWordList(WordList.Language language) {
        return new WordList(language);
    }
}
