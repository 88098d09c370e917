/*
 * A game begins with startGame or startNamedGame, which ask the server to create it and keep the
 * returned GameCreationInfo; later calls use its id, so onAction, cancelNamedGame and
 * checkNamedGame must come after one of them. Events normally go to both the client's changer and
 * a private GameStateChanger, so requestState can replay the private GameState to a client that
 * attaches later. Own moves go out through onAction, while the opponent's joins and moves arrive
 * through onTimer's polls.
 */
package de.ralvino.wuziqi.BackgroundService;

import android.content.Context;
import android.os.Binder;

import de.ralvino.wuziqi.BackgroundServiceClient.GameState;
import de.ralvino.wuziqi.BackgroundServiceClient.GameStateChanger;
import de.ralvino.wuziqi.BackgroundServiceClient.IGameStateChanger;
import de.ralvino.wuziqi.BackgroundServiceClient.NullGameStateChanger;
import de.ralvino.wuziqi.BackgroundServiceClient.PlayerState;
import de.ralvino.wuziqi.Storage.PlayerIDProvider;
import de.ralvino.wuziqi.WebClient.ControllerClientAdapter;
import de.ralvino.wuziqi.WebClient.WebException;
import de.ralvino.wuziqi.WebClient.WebObject.GameCreationInfo;
import de.ralvino.wuziqi.WebClient.WebObject.GameStatus;
import de.ralvino.wuziqi.WebClient.WebObject.Move;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Runs one online game. It polls the server on a Timer every 2500 ms and mirrors each change into
 * a local GameState and into the registered client changer. The public calls and the Timer's
 * polls take turns on this binder's lock, as they share the flags, the game and the changer.
 */
public class ServiceBinder extends Binder implements IServiceBinder
{
	/**
	 * Null until a game starts; a cancelled java.util.Timer cannot take new tasks, so each start
	 * builds a fresh one.
	 */
	private Timer mTimer = null;
	
	private GameState mLocalGameState = new GameState();
	/**
	 * Wraps the service's own GameState, which outlives client registrations and is what
	 * requestState reports.
	 */
	private GameStateChanger mLocalGameStateChanger = new GameStateChanger(mLocalGameState);
	
	/**
	 * Starts as a do-nothing changer so events before registration are dropped without null
	 * checks.
	 */
	private IGameStateChanger mGameStateChanger = new NullGameStateChanger();
	
	/**
	 * Match pending means waiting for an opponent to join, move pending means waiting for the
	 * opponent's move; with both false, polling does nothing.
	 */
	private boolean mIsMatchPending;
	private boolean mIsMovePending;
	/**
	 * Once set, onTimer stops polling even if the Timer still fires.
	 */
	private boolean mGameOver;
	
	/**
	 * Replaced by each start call and by checkNamedGame; while it is null, onTimer does nothing.
	 */
	private GameCreationInfo gameCreationInfo;
	
	private UUID mPlayerID;
	
	private Context serviceContext;
	
	public ServiceBinder(Context context)
	{
		serviceContext = context;
	}
	
	/**
	 * Loads the ID on first use and caches it for every later server call.
	 */
	private UUID getPlayerID()
	{
		if (mPlayerID != null)
		{
			return mPlayerID;
		} else
		{
			mPlayerID = PlayerIDProvider.getPlayerID(serviceContext);
			return mPlayerID;
		}
	}
	
	public synchronized void onTimer()
	{
		if (gameCreationInfo != null && !mGameOver)
		{
			// A failed request is swallowed and the flags stay as they were, so the same check
			// runs again 2500 ms later.
			try
			{
				if (mIsMatchPending)
				{
					checkPendingMatch();
				} else if (mIsMovePending)
				{
					checkPendingMove();
				}
			} catch (WebException e)
			{
			}
			
		}
	}
	
	/**
	 * When the server says the game is no longer pending, an opponent has joined and it becomes
	 * this player's turn.
	 */
	private void checkPendingMatch() throws WebException
	{
		ControllerClientAdapter client = new ControllerClientAdapter();
		GameCreationInfo state = client.getGameCreationStatus(gameCreationInfo.id);
		
		if (!state.isPending)
		{
			mIsMatchPending = false;
			mGameStateChanger.notifyPlayable();
			mLocalGameStateChanger.notifyPlayable();
		}
	}
	
	/**
	 * When the opponent has moved, x and y are their stone, stored as true. A non-null
	 * winningPlayer ends the game and the polling; otherwise it becomes this player's turn again.
	 */
	private void checkPendingMove() throws WebException
	{
		ControllerClientAdapter controllerClientAdapter = new ControllerClientAdapter();
		GameStatus gameUpdate = controllerClientAdapter.getGameStatus(gameCreationInfo.id, getPlayerID());
		
		if (!gameUpdate.isPending)
		{
			mIsMovePending = false;
			
			mGameStateChanger.setFieldState(true, gameUpdate.x, gameUpdate.y);
			mLocalGameStateChanger.setFieldState(true, gameUpdate.x, gameUpdate.y);
			
			if (gameUpdate.winningPlayer != null)
			{
				mGameOver = true;
				mGameStateChanger.notifyGameOver(gameUpdate.winningPlayer);
				mLocalGameStateChanger.notifyGameOver(gameUpdate.winningPlayer);
				mTimer.cancel();
			} else
			{
				mGameStateChanger.notifyPlayable();
				mLocalGameStateChanger.notifyPlayable();
			}
		}
	}
	
	public synchronized void requestState()
	{
		// getTimeLeft becomes negative once 61 whole seconds have passed since the last action,
		// and on this player's own turn that counts as a loss.
		if(mLocalGameState.getPlayerState() == PlayerState.PLAYABLE && mLocalGameState.getTimeLeft() < 0)
		{
			// Only the local state is told here; the client learns of the loss through the
			// setState call below.
			mLocalGameStateChanger.notifyGameOver(false);
			mTimer.cancel();
		}
		
		// Sends the whole local snapshot, so a newly registered client catches up in one call.
		mGameStateChanger.setState(mLocalGameState.getPlayerState(), mLocalGameState.getFieldState(), mLocalGameState.getLastAction(), mLocalGameState.getShowAds(), mLocalGameState.getLastStateX(), mLocalGameState.getLastStateY());
	}
	
	/**
	 * Returns false on a network error or invalid reply, leaving the old game's Timer running.
	 * notifyGamePending accepts only IDLE or GAMEOVER, so a pending start from another state
	 * throws.
	 */
	public synchronized boolean startGame()
	{
		ControllerClientAdapter client = new ControllerClientAdapter();
		try
		{
			gameCreationInfo = client.createGame(getPlayerID());
		} catch (WebException e)
		{
			return false;
		}
		
		if (gameCreationInfo.isValid)
		{
			mIsMatchPending = false;
			mIsMovePending = false;
			mGameOver = false;
			
			mGameStateChanger.reset(gameCreationInfo.showAds);
			mLocalGameStateChanger.reset(gameCreationInfo.showAds);
			
			// Pending means no opponent yet; otherwise the opponent is already there and moves
			// first.
			if (gameCreationInfo.isPending)
			{
				newGameWaitingForOtherPlayer();
			} else
			{
				newGameWaitingForMove();
			}
			
			// The old Timer must stop first, or two Timers would poll the same fields.
			cancelTimer();
			mTimer = new Timer();
			// Delay 0 and period 2500 give a first poll at once, then one every 2.5 seconds.
			mTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					onTimer();
				}
			}, 0, 2500);
			
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Returns null on a network error or invalid reply, false while the named opponent has not
	 * accepted (no Timer, no state change; follow with checkNamedGame or cancelNamedGame), and
	 * true when the game runs with the opponent to move.
	 */
	public synchronized Boolean startNamedGame(String otherPlayerName)
	{
		ControllerClientAdapter client = new ControllerClientAdapter();
		try
		{
			gameCreationInfo = client.createNamedGame(getPlayerID(), otherPlayerName);
		} catch (WebException e)
		{
			return null;
		}
		
		if (gameCreationInfo.isValid)
		{
			if (!gameCreationInfo.isPending)
			{
				mGameOver = false;
				
				mGameStateChanger.reset(gameCreationInfo.showAds);
				mLocalGameStateChanger.reset(gameCreationInfo.showAds);
				
				newGameWaitingForMove();
				
				cancelTimer();
				mTimer = new Timer();
				mTimer.scheduleAtFixedRate(new TimerTask()
				{
					@Override
					public void run()
					{
						onTimer();
					}
				}, 0, 2500);
			}
			
			return !gameCreationInfo.isPending;
		} else
		{
			return null;
		}
	}
	
	/**
	 * Exactly one flag is set, which picks the endpoint onTimer polls.
	 */
	private void newGameWaitingForOtherPlayer()
	{
		mIsMatchPending = true;
		mIsMovePending = false;
		mGameStateChanger.notifyGamePending();
		mLocalGameStateChanger.notifyGamePending();
	}
	
	private void newGameWaitingForMove()
	{
		mIsMatchPending = false;
		mIsMovePending = true;
		mGameStateChanger.notifyMovePending();
		mLocalGameStateChanger.notifyMovePending();
	}
	
	/**
	 * Own stones are stored as false. Returns false only on a network error. A winning move is
	 * drawn only when winningPlayer is true; otherwise the move is recorded and the state goes to
	 * MOVE_PENDING, which notifyMovePending accepts from PLAYABLE.
	 */
	public synchronized boolean onAction(int x, int y)
	{
		ControllerClientAdapter controllerClientAdapter = new ControllerClientAdapter();
		
		Move move;
		try
		{
			move = controllerClientAdapter.makeMove(gameCreationInfo.id, getPlayerID(), x, y);
		} catch (WebException e)
		{
			return false;
		}
		
		if (!move.valid)
		{
			// A move the server rejects throws instead of returning false.
			throw new RuntimeException("onAction got invalid move");
		}
		
		
		if (move.winningPlayer != null)
		{
			if (move.winningPlayer)
			{
				mGameStateChanger.setFieldState(false, x, y);
				mLocalGameStateChanger.setFieldState(false, x, y);
			}
			mGameOver = true;
			mGameStateChanger.notifyGameOver(move.winningPlayer);
			mLocalGameStateChanger.notifyGameOver(move.winningPlayer);
			mTimer.cancel();
		} else
		{
			mIsMovePending = true;
			mGameStateChanger.setFieldState(false, x, y);
			mLocalGameStateChanger.setFieldState(false, x, y);
			mGameStateChanger.notifyMovePending();
			mLocalGameStateChanger.notifyMovePending();
		}
		return true;
	}
	
	/**
	 * Stops polling the current game: before a new game's Timer starts, and when the service ends.
	 */
	public synchronized void cancelTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}
	}
	
	/**
	 * Replaces any earlier changer, so only the last registered client receives events.
	 */
	public synchronized void registerStateChanger(IGameStateChanger pGameStateChanger)
	{
		mGameStateChanger = pGameStateChanger;
	}
	
	/**
	 * The argument is ignored: any call detaches whichever changer is registered.
	 */
	public synchronized void unregisterStateChanger(GameStateChanger gameStateChanger)
	{
		mGameStateChanger = new NullGameStateChanger();
	}
	
	/**
	 * Returns true if the server cancelled the game, and false if it refused because the opponent
	 * had already joined, in which case the game starts here and polling begins.
	 */
	public synchronized boolean cancelNamedGame()
	{
		ControllerClientAdapter client = new ControllerClientAdapter();
		
		try
		{
			boolean isValid = client.cancelNamedGame(gameCreationInfo.id).isValid;
			if (isValid)
			{
				return isValid;
			} else
			{
				// cancelling failed, so the named game is already running
				newGameRunningNamed();
				
				cancelTimer();
				mTimer = new Timer();
				mTimer.scheduleAtFixedRate(new TimerTask()
				{
					@Override
					public void run()
					{
						onTimer();
					}
				}, 0, 2500);
				return isValid;
			}
		} catch (WebException e)
		{
			// A network failure is reported as true, the same as a successful cancel.
			return true;
		}
	}
	
	/**
	 * Refreshes gameCreationInfo from the server and returns true while still pending, including
	 * on a network error; once the game runs, it starts polling and returns false.
	 */
	public synchronized boolean checkNamedGame()
	{
		ControllerClientAdapter client = new ControllerClientAdapter();
		
		try
		{
			gameCreationInfo = client.getNamedGameCreationStatus(gameCreationInfo.id);
		} catch (WebException e)
		{
			return true;
		}
		
		if (!gameCreationInfo.isPending)
		{
			newGameRunningNamed();
			
			cancelTimer();
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					onTimer();
				}
			}, 0, 2500);
		}
		return gameCreationInfo.isPending;
	}
	
	/**
	 * Goes through GAME_PENDING to PLAYABLE because notifyPlayable accepts only GAME_PENDING or
	 * MOVE_PENDING. Both flags stay false, so polling waits until this player's first onAction
	 * sets a pending move.
	 */
	private void newGameRunningNamed()
	{
		mGameOver = false;
		
		mGameStateChanger.reset(gameCreationInfo.showAds);
		mLocalGameStateChanger.reset(gameCreationInfo.showAds);
		mIsMatchPending = false;
		mIsMovePending = false;
		mGameStateChanger.notifyGamePending();
		mLocalGameStateChanger.notifyGamePending();
		
		mGameStateChanger.notifyPlayable();
		mLocalGameStateChanger.notifyPlayable();
	}
}
