package javax.commerce.util;

/** 
 * Class to describe developer platforms, and to compare them
 * against the running platform.  Makes it easier to tailor
 * code according to the running platform.
 *
 */

public final class PlatformDescriptor {

	private String osName;
	private String osArch;
	private String osVersion;

	/* Null platform constructor. */
	public PlatformDescriptor () {
		osName = null;
		osArch = null;
		osVersion = null;
	}

	public PlatformDescriptor (String osName, String osArch, String osVersion) {
		this.osName = osName;
		this.osArch = osArch;
		this.osVersion = osVersion;
	}

	public void setOSName(String osName) {
		this.osName = osName;
	}

	public void setOSArch(String osArch) {
		this.osArch = osArch;
	}

	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOSName () {
		return osName;
	}

	public String getOSArch () {
		return osArch;
	}

	public String getOSVersion () {
		return osVersion;
	}

	/*
	 * A descriptor missing all of its fields is treated as platform independent.
	 */
	public boolean isPlatformIndependent () {
	
		boolean isPlatformIndependent = false;
	
		// All three fields must be missing. A name of "Linux" with a null version is not
		// independent; it matches a Linux system of any version.
		if ((osName == null) && (osArch == null) && (osVersion == null)) {
			isPlatformIndependent = true;
		}
	
		return isPlatformIndependent;
	
	}

	public static boolean isSystemCompatible (PlatformDescriptor p) {

		boolean isCompatible = false;

		String currentOSName = System.getProperty("os.name");
		String currentOSArch = System.getProperty("os.arch");
		String currentOSVersion = System.getProperty("os.version");

		// Otherwise each field given must equal its system property exactly, case included; a
		// missing field matches any value. p must not be null.
		if (p.isPlatformIndependent()) {
			isCompatible = true;
		}

		else if (
		(p.getOSName() == null || p.getOSName().equals(currentOSName)) &&
		(p.getOSArch() == null || p.getOSArch().equals(currentOSArch)) &&
		(p.getOSVersion() == null || p.getOSVersion().equals(currentOSVersion))) {
			isCompatible = true;
		}

		return isCompatible;
	}

	public boolean isSystemCompatible () {

		return isSystemCompatible(this);

	}

}
