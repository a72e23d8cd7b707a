// Stand-in for the absent engine's sprite modifier type (element type of `r.B[]`), package com.stickycoding.rokon.
// A modifier is attached with r.a(Modifier) and applied to its sprite every frame by r.c().
package com.stickycoding.rokon;

public abstract class Modifier {

	public abstract void a(r sprite);
}
