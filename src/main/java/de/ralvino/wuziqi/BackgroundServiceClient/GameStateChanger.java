/*
 * Applies game events to a GameState as a state machine and tells Observers after each change.
 * Allowed moves: IDLE or GAMEOVER to GAME_PENDING; IDLE, GAMEOVER or PLAYABLE to MOVE_PENDING;
 * GAME_PENDING or MOVE_PENDING to PLAYABLE; PLAYABLE or MOVE_PENDING to GAMEOVER. Any other
 * transition throws a RuntimeException and leaves the state unchanged.
 */
package de.ralvino.wuziqi.BackgroundServiceClient;

import java.util.Date;
import java.util.Observable;

public class GameStateChanger extends Observable
		implements
			IGameStateChanger
{
	private GameState mGameState;
	
	public GameStateChanger(GameState pGameState)
	{
		mGameState = pGameState;
	}
	
	@Override
	public void setFieldState(Boolean bool, int row, int col)
	{
		mGameState.setFieldState(bool, row, col);
		// Observable's notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers();
	}
	
	@Override
	public void notifyGamePending()
	{
		if (mGameState.getPlayerState() == PlayerState.IDLE
				|| mGameState.getPlayerState() == PlayerState.GAMEOVER)
		{
			mGameState.setPlayerState(PlayerState.GAME_PENDING);
			setChanged();
			notifyObservers();
		} else
		{
			throw new RuntimeException("Invalid state change "
					+ mGameState.getPlayerState() + " => GAME_PENDING");
		}
	}
	
	@Override
	public void notifyMovePending()
	{
		if (mGameState.getPlayerState() == PlayerState.IDLE
				|| mGameState.getPlayerState() == PlayerState.GAMEOVER
				|| mGameState.getPlayerState() == PlayerState.PLAYABLE)
		{
			mGameState.setPlayerState(PlayerState.MOVE_PENDING);
			setChanged();
			notifyObservers();
		} else
		{
			throw new RuntimeException("Invalid state change "
					+ mGameState.getPlayerState() + " => MOVE_PENDING");
		}
	}
	
	@Override
	public void notifyPlayable()
	{
		if (mGameState.getPlayerState() == PlayerState.GAME_PENDING
				|| mGameState.getPlayerState() == PlayerState.MOVE_PENDING)
		{
			mGameState.setPlayerState(PlayerState.PLAYABLE);
			setChanged();
			notifyObservers();
		} else
		{
			throw new RuntimeException("Invalid state change "
					+ mGameState.getPlayerState() + " => PLAYABLE");
		}
	}
	
	@Override
	public void notifyGameOver(boolean pGameOverState)
	{
		if (mGameState.getPlayerState() == PlayerState.PLAYABLE
				|| mGameState.getPlayerState() == PlayerState.MOVE_PENDING)
		{
			mGameState.setPlayerState(PlayerState.GAMEOVER);
			// Player state is set before the result, so the result is stored only for an allowed
			// transition.
			mGameState.setGameOverState(pGameOverState);
			setChanged();
			notifyObservers();
		} else
		{
			throw new RuntimeException("Invalid state change "
					+ mGameState.getPlayerState() + " => GAMEOVER");
		}
	}
	
	@Override
	public void setState(PlayerState state, Boolean[][] fieldState, Date date, boolean showAds, int lastX, int lastY)
	{
		mGameState.setPlayerState(state);
		mGameState.setFieldState(fieldState);
		mGameState.setLastAction(date);
		mGameState.setShowAds(showAds);
		mGameState.setLastStateX(lastX);
		mGameState.setLastStateY(lastY);
		setChanged();
		notifyObservers();
	}

	@Override
	public void reset(boolean showAds) {
		mGameState.reset(showAds);
		
	}
}
