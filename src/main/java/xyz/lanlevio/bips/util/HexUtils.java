package xyz.lanlevio.bips.util;

public final class HexUtils {

    private HexUtils() {
        throw new UnsupportedOperationException("Utility class cannot be instantiated");
    }

    /**
     * Converts a byte array to a hexadecimal string.
     * @param bytes The byte array to convert
     * @return The hexadecimal string representation (lowercase)
     * @throws IllegalArgumentException if bytes is null
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("Byte array cannot be null");
        }

        StringBuilder hexBuilder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Formatter prints a negative byte as unsigned, so -1 becomes "ff" and every byte
            // yields exactly two lowercase digits.
            hexBuilder.append(String.format("%02x", b));
        }
        return hexBuilder.toString();
    }

    /**
     * Converts a hexadecimal string to a byte array.
     * Handles both uppercase and lowercase hex characters and optional "0x" prefix.
     * @param hex The hexadecimal string to convert
     * @return The byte array representation
     * @throws IllegalArgumentException if hex is null, empty, has odd length, or contains invalid characters
     */
    public static byte[] fromHex(String hex) {
        if (hex == null || hex.isEmpty()) {
            throw new IllegalArgumentException("Hex string cannot be null or empty");
        }

        // Remove optional "0x" prefix
        String cleanHex = hex.trim();
        // Lowercasing lets "0X" count as a prefix too. The length is checked only after the prefix
        // is removed.
        if (cleanHex.toLowerCase().startsWith("0x")) {
            cleanHex = cleanHex.substring(2);
        }

        // Check for odd length
        if (cleanHex.length() % 2 != 0) {
            throw new IllegalArgumentException(
                    "Hex string must have even length, got: " + cleanHex.length());
        }

        byte[] bytes = new byte[cleanHex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int index = i * 2;
            String byteString = cleanHex.substring(index, index + 2);
            // A pair like "ff" parses to 255 and wraps to -1 in the byte cast. A non-hex pair
            // throws NumberFormatException, which is itself an IllegalArgumentException.
            bytes[i] = (byte) Integer.parseInt(byteString, 16);
        }
        return bytes;
    }
}
