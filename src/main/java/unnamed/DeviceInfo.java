/*
 * Mutable bean carrying eight string fields that describe the device and client. Every field stays
 * null until its setter is called. DeviceInfoFactory.createDeviceInfo fills all eight fields, and
 * RegistrationPrefs.saveRegistration stores only the signature.
 */
package unnamed;

public class DeviceInfo {

	private String appVersion;
	private String sdkVersion;
	private String protocolVersion;
	private String manufacturer;
	/**
	 * When built by DeviceInfoFactory, this is the Base64 form of a SHA-256 digest;
	 * RegistrationPrefs keeps it as the device token.
	 */
	private String signature;
	private String platform;
	private String model;
	/**
	 * The factory sets a new random UUID string here, so every created instance gets a different
	 * id.
	 */
	private String deviceId;

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
