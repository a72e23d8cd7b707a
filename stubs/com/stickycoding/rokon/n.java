// Stand-in for the absent engine class `n` (Texture), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing: it reads the image's width and height from the
// PNG header of the asset at RokonActivity's texture path + file name.
package com.stickycoding.rokon;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class n {

	private final int width;
	private final int height;
	private final int columns;
	private final int rows;

	public n(String file) {
		this(file, 1, 1);
	}

	public n(String file, int columns, int rows) {
		String path = RokonActivity.texturePath + file;
		this.columns = columns;
		this.rows = rows;
		AssetManager assets = RokonActivity.assets;
		if (assets == null) {
			throw new IllegalStateException("Texture " + path + ": no AssetManager (RokonActivity not created yet)");
		}
		byte[] header = new byte[24];
		try (DataInputStream in = new DataInputStream(assets.open(path))) {
			in.readFully(header);
		} catch (IOException ex) {
			throw new IllegalStateException("Texture asset missing or unreadable: " + path, ex);
		}
		width = ByteBuffer.wrap(header).getInt(16);
		height = ByteBuffer.wrap(header).getInt(20);
		if (width <= 0 || height <= 0) {
			throw new IllegalStateException("Texture asset has no PNG size: " + path);
		}
	}

	/** Image width in px. */
	public int f() {
		return width;
	}

	/** Image height in px. */
	public int g() {
		return height;
	}

	/** Frame width in px. */
	public float h() {
		return (float) width / columns;
	}

	/** Frame height in px. */
	public float i() {
		return (float) height / rows;
	}
}
