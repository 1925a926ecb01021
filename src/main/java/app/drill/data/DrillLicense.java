package app.drill.data;

import app.data.DrillDocument;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The licence of a licensed drill. A licensed drill file is "3DJL", a 16-byte IV and the drill
 * encrypted with AES/CBC under the licence's decrypt key; it opens only through a copy decrypted
 * with that key. Unlicensed drills ("3DJV") need no licence.
 */
public class DrillLicense {
    private static final String MAGIC = "3DJL";

    private String key;
    private String unlockedPath;

    public static boolean isLicensed(String drillPath) {
	try (DataInputStream in = new DataInputStream(new FileInputStream(drillPath))) {
	    byte[] magic = new byte[4];
	    in.readFully(magic);
	    return MAGIC.equals(new String(magic, StandardCharsets.ISO_8859_1));
	} catch (IOException e) {
	    return false;
	}
    }

    /**
     * Decrypts the drill to a temporary file. Without a key, or with a key that does not open the
     * drill, an IOException tells that the drill is licensed.
     */
    public DrillLicense(String path, String decryptKey) throws IOException {
	this.key = decryptKey;
	if (decryptKey == null || decryptKey.isEmpty()) {
	    throw new IOException("This drill is licensed and cannot be opened without its licence.");
	}
	File unlocked = File.createTempFile("drill", DrillDocument.EXT_JOB);
	unlocked.deleteOnExit();
	try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
	    byte[] head = new byte[4 + 16];
	    in.readFully(head);
	    byte[] digest = MessageDigest.getInstance("SHA-256").digest(decryptKey.getBytes(StandardCharsets.UTF_8));
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
		    new IvParameterSpec(Arrays.copyOfRange(head, 4, 20)));
	    try (InputStream plain = new CipherInputStream(in, cipher);
		    FileOutputStream out = new FileOutputStream(unlocked)) {
		plain.transferTo(out);
	    }
	} catch (GeneralSecurityException e) {
	    throw new IOException("This drill's licence cannot be checked: " + e.getMessage());
	}
	try (DataInputStream check = new DataInputStream(new FileInputStream(unlocked))) {
	    byte[] magic = new byte[4];
	    if (check.read(magic) != 4 || !"3DJV".equals(new String(magic, StandardCharsets.ISO_8859_1))) {
		throw new IOException("This drill is licensed and cannot be opened with this licence.");
	    }
	}
	unlockedPath = unlocked.getPath();
    }

    public String getUnlockedPath() {
	return unlockedPath;
    }

    public String getKey() {
	return key;
    }

    /**
     * True when the document was read from the copy this licence unlocked.
     */
    public boolean verify(DrillDocument doc) {
	return unlockedPath != null && unlockedPath.equals(doc.getFileName());
    }
}
