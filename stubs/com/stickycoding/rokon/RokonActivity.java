// Stand-in for the absent engine class `RokonActivity` (the engine's Activity), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing: no GL view is created. While the activity is
// resumed it runs the scene's per-frame hook and each layer object's update about every 16 ms on the main thread.
package com.stickycoding.rokon;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

public class RokonActivity extends Activity {

	static AssetManager assets;
	static String texturePath = "";

	private volatile ak scene;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable loop = new Runnable() {
		public void run() {
			ak current = scene;
			if (current != null) {
				current.frame();
			}
			handler.postDelayed(this, 16L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assets = getAssets();
		a();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(loop);
		handler.postDelayed(loop, 16L);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(loop);
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ak current = scene;
		if (current == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		if (current.b_3 != null) {
			x += current.b_3.bG;
			y += current.b_3.bH;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current.a(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			current.b(x, y);
			break;
		case MotionEvent.ACTION_UP:
			current.c(x, y);
			break;
		default:
			break;
		}
		return true;
	}

	/** onCreate hook, overridden by the game. */
	public void a() {
	}

	/** "Load complete" hook, overridden by the game; the game calls it itself, the stand-in never does. */
	public void b() {
	}

	/** Sets the scene the loop runs, then calls its onReady hook. */
	public void a(ak scene) {
		this.scene = scene;
		scene.d();
	}

	/** Engine configuration calls: no-ops. */
	public void c() {
	}

	public void d() {
	}

	public void e() {
	}

	public void f() {
	}

	public void g() {
	}

	/** Prefix for the asset path of every texture created afterwards. */
	public static void setTexturePath(String path) {
		texturePath = path;
	}
}
