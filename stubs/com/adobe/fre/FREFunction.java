// Stand-in for the AIR runtime's native function interface: ActionScript's context.call() reaches call().
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
