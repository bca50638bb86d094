package javax.commerce.util;

import java.io.Serializable;

//
// Version class
//
// - Stores "versions" of JCF code.
//
// - versions are stored as a double, or built from a major and minor int: x.y
// - example versions: 1.1, 1.2
//
// - getVersion()					return the double value of the version
//

public class Version implements Serializable {

	private double theVersion;

// Initializing constructor
	public Version (double version)
	{
		theVersion = version;
	}

// Initializing constructor (version is a major/minor int pair)
	public Version (int major, int minor)
	{
		// Built by parsing "major.minor": (1, 2) gives 1.2, while (1, 10) gives 1.1, equal to (1,
		// 1).
		theVersion = (new Double (major + "." + minor)).doubleValue();
	}

// Value accessor
	public double getVersion ()
	{
		return theVersion;
	}

// Utility functions for comparisons
	public boolean equals (Version compareVersion)
	{
		// This overloads rather than overrides equals(Object), and compares the doubles exactly.
		boolean isEqual = false;

		// Check for a match
		if (compareVersion.getVersion() == theVersion)
			isEqual = true;

		// Return result
		return isEqual;
	}
	/**
	 * A version of 0 counts as after every version, including another 0.
	 */
	public boolean after (Version compareVersion)
	{
		boolean isAfter = false;

		// Check for greater version
		if ((compareVersion.getVersion() < theVersion) || (theVersion == 0))
			isAfter = true;

		// Return result
		return isAfter;
	}

	/**
	 * True only when neither after nor equal, so a version of 0 is never before anything.
	 */
	public boolean before (Version compareVersion)
	{
		boolean isBefore = false;

		if (after (compareVersion) == false &&
			equals (compareVersion) == false)
			isBefore = true;

		// Return result
		return isBefore;
	}


	/**
	 *  Method override of the toString method for the object.
	 */
	public String toString()
	{
		return Double.toString (theVersion);
	}

} // class Version
