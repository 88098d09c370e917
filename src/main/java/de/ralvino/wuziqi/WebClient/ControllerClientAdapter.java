/*
 * Wraps the Retrofit-generated ControllerClient in blocking methods that return parsed response
 * objects or throw WebException. The constructor builds the client once and picks the server from
 * a system property or the default URL. Each public call method then creates a fresh Call and
 * passes it to executeCallWithExceptionHandling, which runs it on the calling thread.
 */
package de.ralvino.wuziqi.WebClient;

import de.ralvino.wuziqi.WebClient.WebObject.GameCreationInfo;
import de.ralvino.wuziqi.WebClient.WebObject.GameStatus;
import de.ralvino.wuziqi.WebClient.WebObject.Move;
import de.ralvino.wuziqi.WebClient.WebObject.PlayerRegistration;
import de.ralvino.wuziqi.WebClient.WebObject.Ranking;

import java.io.IOException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ControllerClientAdapter {
    /**
     * Retrofit requires a base URL ending in "/", and the builder throws without it. The system
     * property wuziqi.api_url, which needs the same "/", points the client at another server.
     */
    public static final String API_URL = "https://api.example/";
    /**
     * Retrofit proxy shared by every call method; it is built once in the constructor and never
     * replaced.
     */
    private final ControllerClient mGamePlay;

    public ControllerClientAdapter() {
        // The base URL is read only here, so setting wuziqi.api_url later affects only adapters
        // created afterwards. The Gson converter turns JSON response bodies into the WebObject
        // classes.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("wuziqi.api_url", API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mGamePlay = retrofit.create(ControllerClient.class);
    }

    public PlayerRegistration registerPlayer(String playerName) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.registerPlayer(playerName));
    }

    public Ranking getPlayerRanking(UUID playerID) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.getPlayerRanking(playerID));
    }

    public GameCreationInfo createGame(UUID playerID) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.createGame(playerID));
    }

    public GameCreationInfo getGameCreationStatus(UUID gameID) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.getGameCreationStatus(gameID));
    }

    public GameCreationInfo createNamedGame(UUID playerID, String otherPlayerName) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.createNamedGame(playerID, otherPlayerName));
    }

    public GameCreationInfo getNamedGameCreationStatus(UUID gameID) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.getNamedGameCreationStatus(gameID));
    }

    public GameCreationInfo cancelNamedGame(UUID gameID) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.cancelNamedGame(gameID));
    }

    public GameStatus getGameStatus(UUID gameID, UUID playerID) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.getGameStatus(gameID, playerID));
    }

    public Move makeMove(UUID gameID, UUID playerID, int x, int y) throws WebException {
        return executeCallWithExceptionHandling(mGamePlay.makeMove(gameID, playerID, x, y));
    }

    /**
     * Executes the call synchronously and blocks until the server answers. Only IOException is
     * wrapped, as "request error" with the cause kept. Unchecked exceptions from execute propagate
     * unchanged.
     */
    public <T> T executeCallWithExceptionHandling(Call<T> call) throws WebException {
        T result;
        try {
            Response<T> data = call.execute();
            // Retrofit leaves body() null for non-2xx responses, so an HTTP error status also ends
            // up as "request returned no data", and the status code is not kept.
            result = data.body();
            if(result == null) throw new WebException("request returned no data");
        }  catch (IOException e) {
            throw new WebException("request error", e);
        }

        return result;
    }
}
