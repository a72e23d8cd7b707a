package com.game.core.vbo;

import com.stickycoding.rokon.s;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * BufferObject represents a buffer object in the OpenGL and keeps the id it was given there.
 * 
 */
public class BufferObject {
	protected int usage = 0;
	/**
	 * -1 marks "no OpenGL id"; isBound() and unbind() depend on this value.
	 */
	protected int bufferId = -1;
	protected s owner;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            Mesh who uploaded this buffer.
	 * @param type
	 *            Not used; the usage always starts at 0.
	 */
	public BufferObject(s owner, int type) {
		// type is ignored; usage always starts at 0.
		this.owner = owner;
		usage = 0;
	}

	/**
	 * Returns buffers id used in the OpenGL.
	 * 
	 * @return Buffers id used in openGL.
	 */
	public final int getBufferId() {
		return bufferId;
	}

	protected final void setBufferId(int bufferId) {
		this.bufferId = bufferId;
	}

	/**
	 * Uploads buffer to the OpenGL.
	 * 
	 * @param gl
	 *            OpenGL object to upload buffer with.
	 */
	public void upload(GL10 gl) {
	}

	/**
	 * Checks if buffer object is bound.
	 * 
	 * @return True if buffer object is bound (usually mean that is has been uploaded to the OpenGL).
	 */
	public final boolean isBound() {
		if (bufferId == -1)
			return false;
		else
			return true;
	}

	/**
	 * Unbinds buffer object.
	 */
	public final void unbind() {
		// Only forgets the id; nothing is deleted on the OpenGL side here.
		bufferId = -1;
	}

	public final s getOwner() {
		return owner;
	}
}
