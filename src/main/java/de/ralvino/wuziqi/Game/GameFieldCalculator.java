/*
 * Turns the board state into flat float arrays of 2D line and triangle vertices in a unit square,
 * and turns touches into move requests. The renderer pulls the static grid once, then each frame
 * pulls the pointer highlight, the placed marks and the last move separately. Touch down and move
 * store a pointer position, and touch up maps the release point to a cell and sends it through the
 * binder. Marks and touches stay inactive until setBinder has been called, and touches are only
 * handled while the player state is PLAYABLE.
 */
package de.ralvino.wuziqi.Game;

import android.content.Context;
import android.widget.Toast;

import de.ralvino.wuziqi.BackgroundService.IServiceBinder;
import de.ralvino.wuziqi.BackgroundServiceClient.GameState;
import de.ralvino.wuziqi.BackgroundServiceClient.PlayerState;
import de.ralvino.wuziqi.R;

import java.util.ArrayList;

public class GameFieldCalculator {
	/**
	 * Fraction of the unit square left empty on each side, so the board spans 0.03 to 0.97 and
	 * each cell is 0.94 / NUM_ROWS wide.
	 */
	private final float mMargin = 0.03f; // Board margin on window
	private GameState mGameState;
	private IServiceBinder myBinder;
	/**
	 * Last touched position in world units, read by getPointer while currentPointerEnabled is set.
	 */
	private float currentPointerX;
	private float currentPointerY;
	private boolean currentPointerEnabled;
	private Context mContext;

	public GameFieldCalculator(GameState gameState, Context context) {
		mGameState = gameState;
		mContext = context;
	}

    /*
     * Build the grid lines of the game field
     */
	public float[] getGameField() {
		// NUM_ROWS cells need NUM_ROWS + 1 lines per direction, each stored as four floats (x1,
		// y1, x2, y2), so GL_LINES gets two vertices per line.
		ArrayList<Float> vertices = new ArrayList<Float>();
		for (int i = 0; i <= GameState.NUM_ROWS; i++) {
			drawHorizontalLine(vertices, mMargin, i * (1 - 2 * mMargin)/ GameState.NUM_ROWS + mMargin, 1 - mMargin);
			drawVerticalLine(vertices, i * (1 - 2 * mMargin)/ GameState.NUM_ROWS + mMargin, mMargin, 1 - mMargin);
		}
		float[] verticesTemp = new float[vertices.size()];
		int k = 0;
		for (Float d : vertices) {
			verticesTemp[k++] = (d != null ? d : Float.NaN);
		}
		return verticesTemp;
	}

	private void drawVerticalLine(ArrayList<Float> vertices, float x, float y1,
			float y2) {
		drawLine(vertices, x, y1, x, y2);
	}

	private void drawHorizontalLine(ArrayList<Float> vertices, float x1,
			float y, float x2) {
		drawLine(vertices, x1, y, x2, y);
	}

	/**
	 * Shared sink for every shape: each call appends one segment, so an array's length is always a
	 * multiple of four.
	 */
	private void drawLine(ArrayList<Float> vertices, float x1, float y1,
			float x2, float y2) {
		vertices.add(x1);
		vertices.add(y1);
		vertices.add(x2);
		vertices.add(y2);
	}

	public float[] getGameState() {
		 ArrayList<Float> vertices = new ArrayList<Float>();
		 // Without a binder no marks are produced, so pieces only appear after setBinder.
		 if(myBinder!=null){
		 	 for (int x = 0; x < GameState.NUM_ROWS; x++) {
		        for (int y = 0; y < GameState.NUM_ROWS; y++) {
		        	Boolean state = mGameState.getFieldState(x, y);
		        	// The last move's cell is skipped here because getLastGameState draws it on
		        	// its own, which lets the renderer give it a different colour.
		        	if(state != null && (mGameState.getLastStateX() != x || mGameState.getLastStateY() != y)){
		        		// A true cell gets a circle and a false cell gets a cross. Null means the
		        		// cell is empty.
		        		if(state){
		        			drawCircle(vertices,x, y);
		        		}else{
		        			drawEx(vertices,x, y);
		        		}
		        	}
		       	}
		     }
		 }
	
		float[] verticesTemp = new float[vertices.size()];
		int k = 0;
		for (Float d : vertices) {
			verticesTemp[k++] = (d != null ? d : Float.NaN);
		}
		return verticesTemp;
	}
	
	/**
	 * Returns the last move's mark, or an empty array when that cell is empty. Unlike
	 * getGameState, it does not check the binder.
	 */
	public float[] getLastGameState() {
		ArrayList<Float> vertices = new ArrayList<Float>();
		int x = mGameState.getLastStateX();
		int y = mGameState.getLastStateY();
		Boolean state = mGameState.getFieldState(x, y);
		if(state != null){
			if(state){
				drawCircle(vertices,x, y);
			}else{
				drawEx(vertices,x, y);
			}
		}

		float[] verticesTemp = new float[vertices.size()];
		int k = 0;
		for (Float d : vertices) {
			verticesTemp[k++] = (d != null ? d : Float.NaN);
		}
		return verticesTemp;

	}

	private void drawEx(ArrayList<Float> vertices, int x, int y) {
		// The mark covers 60% of a cell and is inset by 20% on each side, so it is centred. With a
		// cell width c, the cross runs from 0.2c to 0.8c inside its cell.
		float oneField = (1-2* mMargin)/GameState.NUM_ROWS;
		float mark = (oneField) * 0.6f;
		float border = oneField * 0.2f;
		float xoffset = mMargin + x*oneField + border;
		float yoffset = mMargin + y*oneField + border;
		drawLine(vertices, xoffset, yoffset, xoffset + mark, yoffset + mark);
		drawLine(vertices, xoffset + mark, yoffset, xoffset, yoffset + mark);
	}

	private void drawCircle(ArrayList<Float> vertices,int x, int y) {
		float oneField = (1-2* mMargin)/GameState.NUM_ROWS;
		float mark = (oneField) * 0.6f;
		// Draws an octagon on a 3 by 3 grid of markPart steps inside the same 0.6-cell box. It
		// starts at the top edge and goes clockwise through all 8 segments, and each corner is cut
		// by one step.
		float markPart = mark / 3;
		float border = oneField * 0.2f;
		float xoffset = mMargin + x*oneField + border;
		float yoffset = mMargin + y*oneField + border;
		drawLine(vertices, xoffset + 1 * markPart,	yoffset + 0 * markPart, xoffset + 2 * markPart, yoffset + 0* markPart); 
		drawLine(vertices, xoffset + 2 * markPart,	yoffset + 0 * markPart, xoffset + 3 * markPart, yoffset + 1* markPart); 
		drawLine(vertices, xoffset + 3 * markPart,	yoffset + 1 * markPart, xoffset + 3 * markPart, yoffset + 2* markPart); 
		drawLine(vertices, xoffset + 3 * markPart,	yoffset + 2 * markPart, xoffset + 2 * markPart, yoffset + 3* markPart); 
		drawLine(vertices, xoffset + 2 * markPart,	yoffset + 3 * markPart, xoffset + 1 * markPart, yoffset + 3* markPart); 
		drawLine(vertices, xoffset + 1 * markPart,	yoffset + 3 * markPart, xoffset + 0 * markPart, yoffset + 2* markPart); 
		drawLine(vertices, xoffset + 0 * markPart,	yoffset + 2 * markPart, xoffset + 0 * markPart, yoffset + 1* markPart); 
		drawLine(vertices, xoffset + 0 * markPart,	yoffset + 1 * markPart, xoffset + 1 * markPart, yoffset + 0* markPart); 
	}

	/*
	 * Event handling
	 */

	public void onTouchUp(float screenX, float screenY) {
		if(mGameState.getPlayerState() == PlayerState.PLAYABLE){
			// The aspect ratio is fixed at 1, so space is 0 and world coordinates equal the screen
			// values. This matches the projection set in WuziqiRenderer.onSurfaceCreated, and the
			// screen values are taken as already in the 0 to 1 range.
			float ratio = 1;
			float worldX, worldY;
			if (ratio >= 1.0f) {
				float space = (ratio - 1.0f) / 2.0f;
				worldX = (1.0f - 0.0f) * screenX;
				worldY = (1 + space - (0 - space)) * screenY - space;
				onWorldTouchEvent(worldX, worldY);
			} else {
				float space = (1.0f / ratio - 1.0f) / 2.0f;
				worldX = (1 + space - (0 - space)) * screenX - space;
				worldY = (1.0f - 0.0f) * screenY;
				onWorldTouchEvent(worldX, worldY);
			}
			// Hides the row and column highlight once the finger is lifted.
			currentPointerEnabled = false;
		}
	}

	public void onTouchDown(float worldX, float worldY) {
		if(mGameState.getPlayerState() == PlayerState.PLAYABLE){
			currentPointerX = worldX;
			currentPointerY = worldY;
			currentPointerEnabled = true;
		}
	}

	public void onTouchMove(float worldX, float worldY) {
		if(mGameState.getPlayerState() == PlayerState.PLAYABLE){
			currentPointerX = worldX;
			currentPointerY = worldY;
		}
	}

	/**
	 * Highlights the full row and column under the pointer as two rectangles. Each rectangle is
	 * two triangles (six vertices), so 12 vertices and 24 floats in all, or an empty array when no
	 * touch is active.
	 */
	public float[] getPointer() {
		float[] vertices;
		if (!currentPointerEnabled) {
			vertices = new float[0];
		} else {
			float oneField = (1-2* mMargin)/GameState.NUM_ROWS;
			float x = currentPointerX - mMargin;
			float y = currentPointerY - mMargin;
			// The cast truncates toward zero to give the cell index, the same as
			// onWorldTouchEvent, so the highlight and the selected cell agree.
			int xPos = (int)(x / oneField);
			int yPos = (int)(y / oneField);
			
			float activeXLeft = mMargin + oneField*xPos;
			float activeXRight = mMargin + oneField*(xPos+1);
			float activeYLeft = mMargin + oneField*yPos;
			float activeYRight = mMargin + oneField*(yPos+1);
			vertices = new float[] {
					mMargin, activeYLeft, 
					mMargin, activeYRight, 
					1- mMargin, activeYLeft,
					mMargin, activeYRight,
					1- mMargin, activeYLeft,
					1- mMargin, activeYRight,
					activeXLeft, mMargin,
					activeXLeft, 1- mMargin,
					activeXRight, mMargin,
					activeXLeft, 1- mMargin,
					activeXRight, mMargin,
					activeXRight, 1- mMargin,
			};
		}
		return vertices;
	}
	
    /*
     * Convert World Coordinates to Field Coordinates
     */

	
	private void onWorldTouchEvent(float worldX, float worldY) {
		
		// Example: worldX = 0.5 with NUM_ROWS = 10 gives cell width 0.094, x = 0.47 and fieldX =
		// (int) 5.0 = 5.
		float oneField = (1-2* mMargin)/GameState.NUM_ROWS;
		float x = worldX - mMargin;
		float y = worldY - mMargin;
		int fieldX = (int)(x / oneField);
		int fieldY = (int)(y / oneField);
		onFieldTouchEvent(fieldX, fieldY);
	}

	
	private void onFieldTouchEvent(int fieldX, int fieldY) {
		// Touches outside the board are ignored.
		if(fieldX < 0 || fieldY < 0 || fieldX >= GameState.NUM_ROWS || fieldY >= GameState.NUM_ROWS){
		}else{
			Boolean state = mGameState.getFieldState(fieldX, fieldY);
			if(state == null){//Only allowed if free, otherwise nothing happens
				// The service decides whether the move is accepted. A false result is shown to the
				// user as a network error toast.
				boolean validMove = myBinder.onAction(fieldX, fieldY);
				if(!validMove){
					Toast toast = Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}


	public void setBinder(IServiceBinder binder) {
		myBinder = binder;
	}
}
