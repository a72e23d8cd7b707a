// Stand-in for the absent licence-server client (Android Market licensing library), package
// com.android.vending.licensing: the licence policy. It holds only the members the game calls.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
