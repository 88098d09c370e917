/*
 * Holds one player's view of a game: a 12 by 12 board, the turn state, the result, the ad flag,
 * the last changed cell, and the time of the last action behind a 60 second move countdown.
 */
package de.ralvino.wuziqi.BackgroundServiceClient;

import java.util.Calendar;
import java.util.Date;

public class GameState
{
	public static final int NUM_ROWS = 12;
	
	// false for own stones, true for the opponent's
	private Boolean[][] mFieldState;
	private PlayerState mPlayerState;
	private boolean mGameOverState;
	
	private Date mLastAction;
	
	private boolean showAds;
	
	private int lastStateX;
	private int lastStateY;
	
	public GameState()
	{
		// A null cell is empty.
		mFieldState = new Boolean[NUM_ROWS][NUM_ROWS];
		mPlayerState = PlayerState.IDLE;
		mLastAction =  Calendar.getInstance().getTime();
	}
	
	/**
	 * Row and col must be 0 to 11. Also records the cell as the last change and restarts the
	 * countdown.
	 */
	public void setFieldState(Boolean bool, int row, int col)
	{
		mFieldState[row][col] = bool;
		mLastAction =  Calendar.getInstance().getTime();
		this.lastStateX = row;
		this.lastStateY = col;
	}
	
	public void setFieldState(Boolean[][] fieldState)
	{
		// Keeps the caller's array itself, so later writes through either reference are shared.
		mFieldState = fieldState;
	}
	
	public Boolean[][] getFieldState()
	{
		return mFieldState;
	}
	
	public Boolean getFieldState(int row, int col)
	{
		return mFieldState[row][col];
	}

	public int getLastStateX() {
		return lastStateX;
	}

	public void setLastStateX(int lastStateX) {
		this.lastStateX = lastStateX;
	}

	public int getLastStateY() {
		return lastStateY;
	}

	public void setLastStateY(int lastStateY) {
		this.lastStateY = lastStateY;
	}

	public void setPlayerState(PlayerState playerState)
	{
		this.mPlayerState = playerState;
		mLastAction =  Calendar.getInstance().getTime();
	}
	
	public PlayerState getPlayerState()
	{
		return mPlayerState;
	}
	
	public void setGameOverState(boolean gameOverState)
	{
		this.mGameOverState = gameOverState;
		mLastAction =  Calendar.getInstance().getTime();
	}
	
	public boolean getGameOverState()
	{
		return mGameOverState;
	}
	
	/**
	 * Clears the board and restarts the clock, leaving the player state and last cell as they
	 * were.
	 */
	public void reset(boolean showAds)
	{
		mFieldState = new Boolean[NUM_ROWS][NUM_ROWS];
		mLastAction =  Calendar.getInstance().getTime();
		this.showAds = showAds;
	}

	public Date getLastAction() {
		return mLastAction;
	}

	public void setLastAction(Date mLastAction) {
		this.mLastAction = mLastAction;
	}
	
	/**
	 * Whole seconds are truncated: 30 s elapsed gives 30, 60.9 s gives 0, 61 s gives -1.
	 */
	public long getTimeLeft()
	{
		return 60-((Calendar.getInstance().getTime().getTime()-mLastAction.getTime())/1000); 
	}

	public boolean getShowAds() {
		return showAds;
	}

	public void setShowAds(boolean showAds) {
		this.showAds = showAds;
	}
}
