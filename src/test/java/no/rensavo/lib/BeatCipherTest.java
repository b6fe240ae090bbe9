/*
 * Checks that offline files encrypted by BeatCipher round-trip for the same id, device and user,
 * and do not for others. writeFile fills the shared plain array with seeded random bytes, encrypts
 * it to a temporary file and checks the result. open pairs the matching decryption cipher with
 * StorageManager.EncryptedInputStream, and readAll drains it. Each test calls writeFile first,
 * because the expected bytes exist only after it runs.
 */
package no.rensavo.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.CipherOutputStream;

import no.rensavo.lib.data.StorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Offline files: written through the encryption cipher of (id, device, master user), read back
 * through StorageManager.EncryptedInputStream, also from a position in the middle of the file, and
 * unreadable for another user or device.
 */
public class BeatCipherTest {

    private static final String ID = "4711";
    private static final String DEVICE = "device-a";
    private static final String USER = "user-1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 100_003 is 6250 blocks of 16 plus 3 bytes, so the file ends in a partial block.
     */
    private final byte[] plain = new byte[100_003];

    private File writeFile() throws Exception {
        // The fixed seed gives the same data on every run.
        new Random(7).nextBytes(plain);
        File file = folder.newFile("track_" + ID + ".mp3");
        // Written in two parts through one cipher, as a download writes its buffers.
        try (OutputStream out = new CipherOutputStream(new FileOutputStream(file), BeatCipher.getFileEncryptionCipher(ID, DEVICE, USER))) {
            out.write(plain, 0, 40_000);
            out.write(plain, 40_000, plain.length - 40_000);
        }
        // The encrypted file must be exactly as long as the plain data, with no padding or header
        // added.
        assertEquals(plain.length, file.length());
        assertFalse(Arrays.equals(plain, Files.readAllBytes(file.toPath())));
        return file;
    }

    private static InputStream open(File file, String device, String user) throws Exception {
        return new StorageManager.EncryptedInputStream(new FileInputStream(file),
                BeatCipher.getFileDecryptionCipher(ID, device, user), ID, device, user);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // A read may return fewer bytes than the buffer holds, so only n bytes are copied each
        // time, until -1 marks the end.
        while ((n = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void readsBackWholeAndFromTheMiddle() throws Exception {
        File file = writeFile();

        try (InputStream in = open(file, DEVICE, USER)) {
            assertArrayEquals(plain, readAll(in));
        }

        // Not block aligned: the stream skips 12345 - 12345 % 16 bytes of the file, then decrypts
        // the rest of the offset itself.
        for (long position : new long[]{12_345, 65_536, plain.length - 600}) {
            // Each position gets a fresh stream. 65_536 is block aligned, while 99_403 lies 11
            // bytes into a block and its tail reaches the final 3-byte partial block.
            try (InputStream in = open(file, DEVICE, USER)) {
                // skip must report the whole distance, not just the aligned part.
                assertEquals(position, in.skip(position));
                assertArrayEquals(Arrays.copyOfRange(plain, (int) position, plain.length), readAll(in));
            }
        }
    }

    @Test
    public void otherUserOrDeviceCannotRead() throws Exception {
        File file = writeFile();

        for (String[] other : new String[][]{{DEVICE, "user-2"}, {"device-b", USER}}) {
            try (InputStream in = open(file, other[0], other[1])) {
                byte[] read = readAll(in);
                assertEquals(plain.length, read.length);
                assertFalse(Arrays.equals(plain, read));
                // The first 16 bytes are compared separately, so even the first block must decrypt
                // to something different.
                assertFalse(Arrays.equals(Arrays.copyOf(plain, 16), Arrays.copyOf(read, 16)));
            }
        }
    }
}
