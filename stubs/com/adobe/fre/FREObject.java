// Stand-in for the AIR runtime's FREObject: here it holds only the string values that pass between
// ActionScript and the extension.
package com.adobe.fre;

public class FREObject {

	private final String value;

	private FREObject(String value) {
		this.value = value;
	}

	/**
	 * Declares no checked exceptions, unlike AIR's newObject.
	 */
	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return value;
	}
}
