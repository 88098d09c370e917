/*
 * Declares the server API as a Retrofit interface. Each method maps to a GET request whose path is
 * resolved against the adapter's base URL, and whose arguments are sent as query parameters. Each
 * method returns an unexecuted Call that ControllerClientAdapter runs. The paths fall into an
 * Account group for players and a Game group for creating, polling, cancelling and playing games.
 */
package de.ralvino.wuziqi.WebClient;

import de.ralvino.wuziqi.WebClient.WebObject.GameCreationInfo;
import de.ralvino.wuziqi.WebClient.WebObject.GameStatus;
import de.ralvino.wuziqi.WebClient.WebObject.Move;
import de.ralvino.wuziqi.WebClient.WebObject.PlayerRegistration;
import de.ralvino.wuziqi.WebClient.WebObject.Ranking;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ControllerClient {

    @GET("Account/RegisterPlayer")
    Call<PlayerRegistration> registerPlayer(
        @Query("playerName") String playerName);

    @GET("Account/GetPlayerRanking")
    Call<Ranking> getPlayerRanking(
            @Query("playerID") UUID playerID);

    @GET("Game/CreateGame")
    Call<GameCreationInfo> createGame(
            @Query("playerID") UUID playerID);

    @GET("Game/GetGameCreationStatus")
    Call<GameCreationInfo> getGameCreationStatus(
            @Query("gameID") UUID gameID);

    @GET("Game/CreateNamedGame")
    Call<GameCreationInfo> createNamedGame(
        @Query("playerID") UUID playerID,
        @Query("otherPlayerName") String otherPlayerName);

    @GET("Game/GetNamedGameCreationStatus")
    Call<GameCreationInfo> getNamedGameCreationStatus(
            @Query("gameID") UUID gameID);

    @GET("Game/CancelNamedGame")
    Call<GameCreationInfo> cancelNamedGame(
            @Query("gameID") UUID gameID);

    /**
     * Needs both the game and the player ID, unlike the creation-status calls, which take only the
     * game ID.
     */
    @GET("Game/GetGameStatus")
    Call<GameStatus> getGameStatus(
        @Query("gameID") UUID gameID,
        @Query("playerID") UUID playerID);

    /**
     * Moves are also sent as GET requests, so x and y travel as integers in the query string
     * alongside both IDs.
     */
    @GET("Game/MakeMove")
    Call<Move> makeMove(
        @Query("gameID") UUID gameID,
        @Query("playerID") UUID playerID,
        @Query("x") int x,
        @Query("y") int y);
}
