package com.game.core.vbo;

import com.stickycoding.rokon.ab;
import com.stickycoding.rokon.af;
import com.stickycoding.rokon.s;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * 
 * Buffer for vertices.
 * 
 * 
 */
public final class VertexBuffer extends BufferObject {

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            Mesh with vertices stored in this buffer.
	 */
	public VertexBuffer(s owner) {
		super(owner, 0);
	}

	@Override
	public final void upload(GL10 gl) {
		// Needs a GL11 context; a GL10-only object fails this cast.
		GL11 gl11 = (GL11) gl;
		int[] bufferIds = new int[1];
		// generate buffer id
		gl11.glGenBuffers(1, bufferIds, 0);
		// Each call generates a new id, so calling upload twice replaces the stored one.
		bufferId = bufferIds[0];
		af.a(bufferId, true);
		// Uploads the owner's vertex data once as static data.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, owner.c().capacity(), owner.c(), GL11.GL_STATIC_DRAW);
		setBufferId(bufferId);
		ab.a(this);
	}
}
