/*
 * Draws the board with OpenGL ES 1.x in a fixed unit-square projection, using vertex arrays taken
 * from GameFieldCalculator. The grid is built once into a direct buffer. On each frame the
 * calculator is asked for the pointer highlight, the placed marks and the last move, which are
 * drawn in that order so that later layers cover earlier ones.
 */
package de.ralvino.wuziqi.Game;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WuziqiRenderer implements GLSurfaceView.Renderer
{
	private GameFieldCalculator mGameFieldCalculator;
	private FloatBuffer mGameFieldBuffer;
	
	public WuziqiRenderer(GameFieldCalculator mGameFieldCalculator)
    {
		this.mGameFieldCalculator = mGameFieldCalculator;
		float[] vertices = mGameFieldCalculator.getGameField();
		// GL needs a direct buffer in native byte order. Four bytes per float, and the grid never
		// changes, so it is built only once.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		mGameFieldBuffer = byteBuf.asFloatBuffer();
		mGameFieldBuffer.put(vertices);
		mGameFieldBuffer.position(0);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending. Depth testing is off because every shape lies in one plane
		// and draw order alone decides what is on top.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		float ratio = 1;
		if (ratio >= 1.0f) {
			float space = (ratio - 1.0f) / 2.0f;
			// With ratio fixed at 1 the view is exactly 0 to 1 on both axes, matching the
			// world-to-screen mapping in GameFieldCalculator.onTouchUp.
			gl.glOrthof(0.0f, 1.0f, 0 - space, 1 + space, -1, 1);
		} else {
			float space = (1.0f / ratio - 1.0f) / 2.0f;
			gl.glOrthof(0 - space, 1 + space, 0.0f, 1.0f, -1, 1);
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glClearColor(0,0,0,1);
        gl.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glLoadIdentity();
        
        gl.glColor4f(0.4f, 0.4f, 0.4f, 1);
        gl.glLineWidth(2f);
		float[] vertices = mGameFieldCalculator.getPointer();
		// The highlight is drawn first so that the grid lines and marks appear over it.
		DrawQuads(gl, vertices);
        
		gl.glColor4f(0.7f, 0.7f, 0.7f, 1.0f);
	    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mGameFieldBuffer);
        // The vertex count is the float count divided by two, since each vertex has x and y.
        gl.glDrawArrays(GL10.GL_LINES, 0, mGameFieldBuffer.capacity() / 2);
        
        gl.glColor4f(1, 1, 1, 1);
		vertices = mGameFieldCalculator.getGameState();
		DrawLines(gl, vertices, 4f);
		
		// The last move is drawn in red, separately from the white marks.
		gl.glColor4f(1, 0, 0, 1);
		float[] verticesTmp = mGameFieldCalculator.getLastGameState();
		DrawLines(gl, verticesTmp, 4f);
		
	}

	/**
	 * Allocates a new direct buffer on every call, so every frame builds fresh buffers. An empty
	 * array draws zero vertices.
	 */
	private void DrawLines(GL10 gl, float[] vertices, float width) {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer lineBuffer = byteBuf.asFloatBuffer();
		lineBuffer.put(vertices);
		lineBuffer.position(0);
        gl.glLineWidth(width);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, lineBuffer);
		gl.glDrawArrays(GL10.GL_LINES, 0, lineBuffer.capacity() / 2);
	}
	private void DrawQuads(GL10 gl, float[] vertices) {
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer quadBuffer = byteBuf.asFloatBuffer();
		quadBuffer.put(vertices);
		quadBuffer.position(0);
	    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quadBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quadBuffer.capacity() / 2);
	}
}
