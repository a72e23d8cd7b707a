/*
 * A mutable 2D float vector with in-place normalization and a bracketed text form.
 */
package com.lorririx.game.math;

public class Vector2 {

	public float x;
	public float y;
	
	private static final Vector2 zeroVector = new Vector2();
	
	public Vector2()
	{
		
	}
	
	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
		
	}
	
	/**
	 * Scales the vector to length 1 in place and returns it for chaining. For example, (3,4)
	 * becomes (0.6,0.8), and a zero vector is left unchanged.
	 */
	public final Vector2 normalize()
	{
		float deltaX = x;
		float deltaY = y;
		float length = (float) java.lang.Math.sqrt(  (deltaX*deltaX)+(deltaY*deltaY)  );
        
		if (length != 0) 
		{
        	x /= length;
        	y /= length;
        }        
        
		return this;
	}
	
	@Override
	public String toString()
	{
		String s = "[" + x + ":" + y + "]";
		return s;
	}
	
	
	
}
