/*
 * Receives stone placements, turn-state transitions, full snapshots and resets, so the service can
 * send the same events to its own state and to a client.
 */
package de.ralvino.wuziqi.BackgroundServiceClient;

import java.util.Date;

public interface IGameStateChanger
{
	public void setFieldState(Boolean bool, int row, int col);

	public void notifyGamePending();

	public void notifyMovePending();

	public void notifyPlayable();

	public void notifyGameOver(boolean pGameOverState);
	
	public void setState(PlayerState state, Boolean[][] fieldState, Date date, boolean showAds, int lastX, int lastY);
	
	public void reset(boolean showAds);
}
