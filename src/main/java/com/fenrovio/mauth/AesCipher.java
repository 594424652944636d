package com.fenrovio.mauth;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * Decrypts AES encrypted bytes which are stored in a hexadecimal string
     *
     * @param password
     *            The password used as a key to decrypt the encrypted bytes
     * @param hex
     *            The hexadecimal string containing the encrypted bytes
     * @return The decrypted and plain text String
     * @throws UnsupportedEncodingException
     *             If UTF-8 encoding is unsupported a byte array of the password
     *             cannot be made
     * @throws InvalidKeyException
     *             If the key is not valid for the cipher
     * @throws NoSuchAlgorithmException
     *             If a required algorithm is unavailable
     * @throws BadPaddingException
     *             If the padding of the encrypted data is incorrect
     * @throws IllegalBlockSizeException
     *             If the size of the encrypted data does not fit the cipher's
     *             block size
     * @throws NoSuchPaddingException
     *             If the padding scheme is unavailable
     */
    public static String decrypt(String password, String hex)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
    	
        // Create a key from the supplied password
        SecretKey key = deriveKey(password);

        // Create a cipher instance that uses the AES algorithm
        Cipher decCipher = Cipher.getInstance("AES");

        // Create a byte array from a hexadecimal string
        byte[] encBytes = new byte[hex.length() / 2];

        for (int i = 0; i < encBytes.length; i++) {
            encBytes[i] = Integer
                    .valueOf(hex.substring(2 * i, 2 * i + 2), 16)
                    .byteValue();
        }

        // Initialise the cipher for decrypting the encrypted bytes
        decCipher.init(Cipher.DECRYPT_MODE, key);

        // Decrypt the bytes
        byte[] decBytes = decCipher.doFinal(encBytes);

        // Return the string of plain text
        return new String(decBytes);
    }

    /**
     * Encrypts a slice of bytes using the AES algorithm and returns a string of
     * hexadecimal characters represented those bytes
     *
     * @param password
     *            The password used as a key to encrypt the bytes
     * @param bytes
     *            The bytes to be encrypted
     * @return A hexadecimal string representation of the encrypted bytes
     * @throws UnsupportedEncodingException
     *             If UTF-8 encoding is unsupported a byte array of the password
     *             cannot be made
     * @throws InvalidKeyException
     *             If the key is not valid for the cipher
     * @throws NoSuchAlgorithmException
     *             If a required algorithm is unavailable
     * @throws BadPaddingException
     *             If the padding is incorrect
     * @throws IllegalBlockSizeException
     *             If the size of the data does not fit the cipher's block size
     * @throws NoSuchPaddingException
     *             If the padding scheme is unavailable
     */
    public static String encryptToHex(String password, byte[] bytes)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
    	
        // Create a key from the supplied password
        SecretKey key = deriveKey(password);

        // Create a cipher instance that uses the AES algorithm
        Cipher encCipher = Cipher.getInstance("AES");

        // Initialise the cipher for encrypting the plain text
        encCipher.init(Cipher.ENCRYPT_MODE, key);

        // Encrypt the bytes
        byte[] encBytes = encCipher.doFinal(bytes);

        // Return the hexadecimal string
        if (encBytes != null) {
            StringBuffer hex = new StringBuffer(2 * encBytes.length);

            for (int i = 0; i < encBytes.length; i++) {
                hex.append("0123456789ABCDEF"
                        .charAt((encBytes[i] >> 4) & 0xf)).append(
                        "0123456789ABCDEF".charAt(encBytes[i] & 0xf));
            }

            return hex.toString();
        }

        return "";
    }

    /**
     * Creates a SecretKey used for an AES cipher from a String password used as
     * a key for encryption and decryption of AES
     *
     * @param password
     *            The password used as a key
     * @return The key used for encryption and decryption of AES
     * @throws UnsupportedEncodingException
     *             If UTF-8 encoding is unsupported a byte array of the password
     *             cannot be made
     * @throws NoSuchAlgorithmException
     *             If the SHA-512 algorithm is unavailable
     */
    private static SecretKey deriveKey(String password)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
    	
        // Hash the password with SHA-512
        byte[] passwordBytes = MessageDigest.getInstance("SHA-512").digest(
                password.getBytes("UTF-8"));

        // Create an array list from the bytes so that the number can be
        // increased or it can have elements removed safely
        List<Byte> sizeAdjustor = new ArrayList<Byte>();

        // Add each element of the hashed password to the array list so that
        // it can be adjusted
        for (byte passwordByte : passwordBytes) {
            sizeAdjustor.add(passwordByte);
        }

        // Pad with a zero byte if shorter than 16 bytes
        if (sizeAdjustor.size() < 16) {
            sizeAdjustor.add((byte) 0x00);
        }

        // Cut the list down to 16 bytes
        while (sizeAdjustor.size() > 16) {
            sizeAdjustor.remove(sizeAdjustor.size() - 1);
        }

        // Create a fixed size array
        byte[] keyBytes = new byte[16];

        // Copy the bytes from the array list to the array to prepare for
        // creating the key spec
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = sizeAdjustor.get(i).byteValue();
        }

        return new SecretKeySpec(keyBytes, "AES");
    }
}
