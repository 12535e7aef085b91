package xyz.lanlevio.bips.util;

import org.bitcoinj.core.Sha256Hash;

/**
 * SHA-256 helpers, hashed by bitcoinj's Sha256Hash.
 */
public final class CryptoUtils {

    private CryptoUtils() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    /**
     * @param data The bytes to hash
     * @return The 32-byte SHA-256 digest
     */
    public static byte[] sha256(byte[] data) {
        return Sha256Hash.hash(data);
    }

    /**
     * The first digest byte holds the BIP-39 checksum: its top entropyBits/32 bits.
     * @param data The entropy to hash
     * @return The first byte of its SHA-256 digest
     */
    public static byte sha256FirstByte(byte[] data) {
        return sha256(data)[0];
    }
}
