/*
 * Declares what a bound client can ask of the game service: start a random or named game, place a
 * stone, get a state snapshot, and attach a changer for updates.
 */
package de.ralvino.wuziqi.BackgroundService;

import android.os.IBinder;

import de.ralvino.wuziqi.BackgroundServiceClient.GameStateChanger;
import de.ralvino.wuziqi.BackgroundServiceClient.IGameStateChanger;

public interface IServiceBinder extends IBinder
{
	public void requestState();

	public boolean startGame();
	
	public boolean onAction(int x, int y);
	
	public void registerStateChanger(IGameStateChanger pGameStateChanger);
	
	public void unregisterStateChanger(GameStateChanger gameStateChanger);
	
	public Boolean startNamedGame(String user);
	
	public boolean cancelNamedGame();
	
	public boolean checkNamedGame();
}
