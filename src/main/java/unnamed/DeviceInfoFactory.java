/*
 * Builds a DeviceInfo for the running device. A fresh random UUID becomes the device id, and the
 * signature is the Base64 text, with no line breaks, of the SHA-256 digest of that id, the fixed
 * key text and the SDK level joined in that order. If hashing fails, the exception is logged and
 * null is returned, so callers must check for null.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceInfoFactory {

	/**
	 * These are mutable public statics, so reassigning them changes every DeviceInfo created
	 * afterwards.
	 */
	public static String protocolVersion = "4.2";
	public static String appVersion = "4.2";

	private static final String secure_key = "Мой профиль";

	public static DeviceInfo createDeviceInfo() {
		String androidSdkVersion;
		try {
			String device_secure_key;
			androidSdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
			String device_id = UUID.randomUUID().toString();
			device_secure_key = device_id + secure_key + androidSdkVersion;
			// The id is random on every call, so two calls never share an id and so produce
			// different signatures.
			byte[] sha256byte = Sha256Hasher.sha256(device_secure_key);
			String signature = Base64.encodeToString(sha256byte, Base64.NO_WRAP);

			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setProtocolVersion(protocolVersion);
			deviceInfo.setDeviceId(device_id);
			deviceInfo.setManufacturer(Build.MANUFACTURER);
			deviceInfo.setPlatform("Android");
			deviceInfo.setModel(Build.MODEL);
			deviceInfo.setSdkVersion(androidSdkVersion);
			deviceInfo.setSignature(signature);
			deviceInfo.setAppVersion(appVersion);
			return deviceInfo;
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			Log.w("prepareRequest", e);
			return null;
		}
	}
}
