package de.ralvino.wuziqi.BackgroundServiceClient;

/**
 * Turn state; GameStateChanger decides which transitions between these are allowed.
 */
public enum PlayerState
{
	/**
	 * Initial state of a new GameState.
	 */
	IDLE,
	GAME_PENDING,      //waiting for an opponent
	MOVE_PENDING,      //waiting for the other player's move
	PLAYABLE,          //waiting for your move
	GAMEOVER;          //game won or lost
}
