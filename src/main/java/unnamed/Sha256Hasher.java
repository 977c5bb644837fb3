/*
 * Returns the 32-byte SHA-256 digest of a string's UTF-8 bytes. A new MessageDigest is created on
 * every call, so calls share no state.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Hasher {

	public static byte[] sha256(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return digest.digest(message.getBytes("UTF-8"));
	}
}
