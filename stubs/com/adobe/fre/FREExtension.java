// Stand-in for the AIR runtime's extension interface: the runtime creates the initializer class and calls these.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
