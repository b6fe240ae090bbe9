package no.rensavo.lib;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import no.rensavo.lib.exceptions.CipherInitException;

/**
 * Ciphers for the offline files. A file is encrypted with AES in CTR mode under a key and a nonce
 * derived from the item id, the device id and the master user id, so only the same three values
 * read it back. CTR lets a reader start at any block: skip re-initialises the reader's cipher at
 * the block that holds the wanted byte.
 */
public class BeatCipher {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    private static final int BLOCK_SIZE = 16;

    /**
     * The cipher a file is written through, starting at its first byte.
     */
    public static Cipher getFileEncryptionCipher(String id, String deviceId, String masterUserId) throws CipherInitException {
        return init(null, Cipher.ENCRYPT_MODE, 0, id, deviceId, masterUserId);
    }

    /**
     * The cipher a file is read through, starting at its first byte.
     */
    public static Cipher getFileDecryptionCipher(String id, String deviceId, String masterUserId) throws CipherInitException {
        return init(null, Cipher.DECRYPT_MODE, 0, id, deviceId, masterUserId);
    }

    /**
     * Re-initialises the given decryption cipher in place so that its next input is the block
     * holding byte offset bytes of the file. The caller skips the file to that block's start and
     * decrypts the rest of the offset (bytes % block size) itself.
     */
    public static void skip(long bytes, Cipher cipher, String id, String deviceId, String masterUserId) throws CipherInitException {
        init(cipher, Cipher.DECRYPT_MODE, bytes / BLOCK_SIZE, id, deviceId, masterUserId);
    }

    private static Cipher init(Cipher cipher, int mode, long block, String id, String deviceId, String masterUserId) throws CipherInitException {
        if (id == null || deviceId == null || masterUserId == null) {
            throw new CipherInitException("Missing cipher input: id " + id + ", device id " + deviceId + ", master user id " + masterUserId, null);
        }
        try {
            byte[] key = derive("key", id, deviceId, masterUserId);
            byte[] nonce = derive("nonce", id, deviceId, masterUserId);
            // The counter block is 8 bytes of nonce followed by the 8-byte block number.
            byte[] counter = ByteBuffer.allocate(BLOCK_SIZE).put(nonce, 0, 8).putLong(block).array();
            if (cipher == null) {
                cipher = Cipher.getInstance(TRANSFORMATION);
            }
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(counter));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CipherInitException("Cipher init failed for " + id, e);
        }
    }

    /**
     * HMAC-SHA256 keyed with the purpose label over the three values, each preceded by its length
     * so that no two different triples give the same input.
     */
    private static byte[] derive(String purpose, String id, String deviceId, String masterUserId) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(("BeatCipher/" + purpose).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        for (String value : new String[]{id, deviceId, masterUserId}) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            mac.update(ByteBuffer.allocate(4).putInt(bytes.length).array());
            mac.update(bytes);
        }
        return mac.doFinal();
    }
}
