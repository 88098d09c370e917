/*
 * Accepts every game event and ignores it, so the service can always call its current changer,
 * before a client registers or after one unregisters, without null checks.
 */
package de.ralvino.wuziqi.BackgroundServiceClient;

import java.util.Date;

public class NullGameStateChanger implements IGameStateChanger
{
	@Override
	public void setFieldState(Boolean bool, int row, int col)
	{ /* empty method */ }
	
	@Override
	public void notifyGamePending()
	{ /* empty method */ }
	
	@Override
	public void notifyMovePending()
	{ /* empty method */ }
	
	@Override
	public void notifyPlayable()
	{ /* empty method */ }
	
	@Override
	public void notifyGameOver(boolean pGameOverState)
	{
		/* empty method */
	}

	@Override
	public void setState(PlayerState state, Boolean[][] fieldState,
			Date date, boolean showAds, int lastX, int lastY) {
		
		
	}

	@Override
	public void reset(boolean showAds) {
		
		
	}
}
