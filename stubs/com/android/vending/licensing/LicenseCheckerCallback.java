// Stand-in for the absent licence-server client (Android Market licensing library), package
// com.android.vending.licensing: the callback of a licence check. c() is the obfuscated applicationError
// and takes no argument.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void c();
}
