// Stand-in for the absent engine class `ae` (Layer of a scene), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing.
package com.stickycoding.rokon;

import java.util.ArrayList;

public class ae {

	public ak a;
	public boolean d;
	public boolean e;
	public boolean f;

	private final ArrayList<ah> objects = new ArrayList<ah>();

	ae(ak scene) {
		a = scene;
	}

	/** Unknown operation on a layer: no-op. */
	public void a() {
	}

	void add(ah obj) {
		synchronized (objects) {
			objects.add(obj);
			obj.heldBy = this;
			obj.dropMark = false;
		}
	}

	void remove(ah obj) {
		synchronized (objects) {
			objects.remove(obj);
			if (obj.heldBy == this) {
				obj.heldBy = null;
			}
		}
	}

	/** Drops removed objects, then updates a snapshot of the rest and computes their on-screen flag. */
	void frame() {
		ah[] snapshot;
		synchronized (objects) {
			for (int i = objects.size() - 1; i >= 0; i--) {
				ah obj = objects.get(i);
				if (obj.dropMark) {
					objects.remove(i);
					if (obj.heldBy == this) {
						obj.heldBy = null;
					}
				}
			}
			snapshot = objects.toArray(new ah[objects.size()]);
		}
		for (int i = 0; i < snapshot.length; i++) {
			ah obj = snapshot[i];
			if (obj.dropMark) {
				continue;
			}
			obj.c();
			ap window = a.b_3;
			if (d || window == null) {
				obj.onScreen = obj.within(0f, 0f);
			} else {
				obj.onScreen = obj.within(window.bG, window.bH);
			}
		}
	}
}
