// Stand-in for the absent licence-server client (Android Market licensing library), package
// com.android.vending.licensing: the obfuscator the policy takes. It holds only the members the game calls.
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
