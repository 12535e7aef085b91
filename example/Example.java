// Example of the library in use, not part of it: see the README for the command that runs it.

import org.bitcoinj.crypto.DeterministicKey;

import xyz.lanlevio.bips.bip32.Bip32;
import xyz.lanlevio.bips.bip32.nut.Nut13Derivation;
import xyz.lanlevio.bips.bip39.Bip39;
import xyz.lanlevio.bips.bip39.MnemonicValidator;
import xyz.lanlevio.bips.util.HexUtils;

public class Example {

    /**
     * This is the same keyset id that Nut13DerivationTest expects to reduce to 864559728.
     */
    private static final String KEYSET_ID = "009a1f293253e41e";

    public static void main(String[] args) {
        // Arguments are joined with single spaces, so each word may be passed as its own argument;
        // with no arguments a new 12-word phrase is generated.
        String mnemonic = args.length > 0 ? String.join(" ", args) : Bip39.generateMnemonic(12);
        MnemonicValidator.ValidationResult result = Bip39.validateMnemonic(mnemonic);
        // The phrase is validated before any seed is derived, and an invalid one ends the run with
        // status 1.
        if (!result.isValid()) {
            System.out.println("Invalid mnemonic: " + result.getErrorMessage());
            System.exit(1);
        }
        System.out.println("Mnemonic: " + mnemonic);

        // The one-argument form gives the same seed as a null passphrase.
        byte[] seed = Bip39.mnemonicToSeed(mnemonic);
        System.out.println("Seed: " + HexUtils.toHex(seed));

        // The apostrophes mark the first three levels as hardened; the last two are not.
        DeterministicKey key = Bip32.deriveKey(Bip32.deriveMasterKey(seed), "m/44'/0'/0'/0/0");
        // Passing true selects the 33-byte compressed form.
        System.out.println("Public key m/44'/0'/0'/0/0: " + HexUtils.toHex(Bip32.getPublicKeyBytes(key, true)));

        // NUT-13 derivation takes the phrase itself rather than the seed, and counter 0 selects
        // the first secret for this keyset.
        Nut13Derivation.SecretAndBlindingFactor nut13 = Nut13Derivation.deriveSecretAndBlindingFactor(
                new Nut13Derivation.Nut13DerivationParams(mnemonic, KEYSET_ID, 0));
        System.out.println("NUT-13 keyset " + KEYSET_ID + " counter 0 secret: " + nut13.getSecretHex());
        System.out.println("NUT-13 keyset " + KEYSET_ID + " counter 0 blinding factor: " + nut13.getBlindingFactorHex());
    }
}
