// A stand-in for the game's server, which is not part of this project: a small in-memory HTTP
// server on this machine's loopback that answers ControllerClient's GET calls with JSON keyed by the
// field names of the WebObject classes. The tests and the README's start command run it.
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    private static final int SIZE = 12;

    private static class Game {
        final UUID id = UUID.randomUUID();
        UUID first; // the player who waited; moves first
        UUID second;
        UUID invited; // the other player of a named request
        boolean cancelled;
        final UUID[][] board = new UUID[SIZE][SIZE];
        UUID turn;
        UUID lastMover;
        int lastX;
        int lastY;
        boolean over;
    }

    private final HttpServer server;
    private final Map<UUID, String> names = new LinkedHashMap<>();
    private final Map<UUID, Integer> points = new HashMap<>();
    private final Map<UUID, Game> games = new HashMap<>();
    private Game openGame;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        int status = 200;
        Map<String, Object> reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), query);
            if (reply == null)
                status = 404;
        } catch (RuntimeException e) {
            reply = null;
            status = 400;
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> query) {
        UUID player = query.containsKey("playerID") ? UUID.fromString(query.get("playerID")) : null;
        Game game = query.containsKey("gameID") ? games.get(UUID.fromString(query.get("gameID"))) : null;
        switch (path) {
            case "/Account/RegisterPlayer":
                return register(query.get("playerName"));
            case "/Account/GetPlayerRanking":
                return names.containsKey(player) ? ranking(player) : null;
            case "/Game/CreateGame":
                return createGame(player);
            case "/Game/CreateNamedGame":
                return createNamedGame(player, query.get("otherPlayerName"));
            case "/Game/GetGameCreationStatus":
            case "/Game/GetNamedGameCreationStatus":
                return game == null ? null : creationInfo(game);
            case "/Game/CancelNamedGame":
                if (game == null)
                    return null;
                game.cancelled = game.second == null;
                return map("id", game.id, "isValid", game.cancelled);
            case "/Game/MakeMove":
                return game == null ? null : makeMove(game, player,
                        Integer.parseInt(query.get("x")), Integer.parseInt(query.get("y")));
            case "/Game/GetGameStatus":
                return game == null ? null : gameStatus(game, player);
            default:
                return null;
        }
    }

    private Map<String, Object> register(String name) {
        if (name == null || name.isEmpty() || names.containsValue(name))
            return map();
        UUID id = UUID.randomUUID();
        names.put(id, name);
        points.put(id, 0);
        return map("id", id, "playerName", name);
    }

    /** Places by points, earlier registration first on a tie, in a five-row window round the player. */
    private Map<String, Object> ranking(UUID player) {
        List<UUID> order = new ArrayList<>(names.keySet());
        order.sort((a, b) -> points.get(b) - points.get(a));
        int rank = order.indexOf(player) + 1;
        int startRank = Math.max(1, Math.min(rank - 2, order.size() - 4));
        Map<String, Object> reply = map("rank", rank, "startRank", startRank);
        for (int row = 0; row < 5 && startRank - 1 + row < order.size(); row++) {
            UUID id = order.get(startRank - 1 + row);
            reply.put("rank" + row + "Name", names.get(id));
            reply.put("rank" + row + "Score", points.get(id));
        }
        return reply;
    }

    private Map<String, Object> createGame(UUID player) {
        if (!names.containsKey(player))
            return map("isValid", false);
        if (openGame != null && !player.equals(openGame.first)) {
            Game game = openGame;
            openGame = null;
            return start(game, player);
        }
        openGame = newGame(player);
        return creationInfo(openGame);
    }

    private Map<String, Object> createNamedGame(UUID player, String otherPlayerName) {
        UUID other = null;
        for (Map.Entry<UUID, String> entry : names.entrySet())
            if (entry.getValue().equals(otherPlayerName))
                other = entry.getKey();
        if (!names.containsKey(player) || other == null || other.equals(player))
            return map("isValid", false);
        for (Game game : games.values())
            if (game.second == null && !game.cancelled && other.equals(game.first) && player.equals(game.invited))
                return start(game, player);
        Game game = newGame(player);
        game.invited = other;
        return creationInfo(game);
    }

    private Game newGame(UUID first) {
        Game game = new Game();
        game.first = first;
        games.put(game.id, game);
        return game;
    }

    private Map<String, Object> start(Game game, UUID second) {
        game.second = second;
        game.turn = game.first;
        return creationInfo(game);
    }

    private Map<String, Object> creationInfo(Game game) {
        // Nothing is paid here, so every game shows ads.
        return map("id", game.id, "isPending", game.second == null, "isValid", true, "showAds", true);
    }

    private Map<String, Object> makeMove(Game game, UUID player, int x, int y) {
        boolean valid = !game.over && player.equals(game.turn)
                && x >= 0 && y >= 0 && x < SIZE && y < SIZE && game.board[x][y] == null;
        Map<String, Object> reply = map("id", game.id, "valid", valid);
        if (valid) {
            game.board[x][y] = player;
            game.lastMover = player;
            game.lastX = x;
            game.lastY = y;
            game.turn = player.equals(game.first) ? game.second : game.first;
            if (fiveInARow(game.board, x, y)) {
                game.over = true;
                points.merge(player, 1, Integer::sum);
                reply.put("winningPlayer", true);
            }
        }
        return reply;
    }

    /** Pending until the other player has moved; then that move, and whether it ended the game. */
    private Map<String, Object> gameStatus(Game game, UUID player) {
        if (game.lastMover == null || game.lastMover.equals(player))
            return map("id", game.id, "isPending", true);
        Map<String, Object> reply = map("id", game.id, "isPending", false, "x", game.lastX, "y", game.lastY);
        if (game.over)
            reply.put("winningPlayer", false);
        return reply;
    }

    private static boolean fiveInARow(UUID[][] board, int x, int y) {
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            int stones = 1;
            for (int sign = -1; sign <= 1; sign += 2)
                for (int i = x + sign * d[0], j = y + sign * d[1];
                     i >= 0 && j >= 0 && i < SIZE && j < SIZE && board[x][y].equals(board[i][j]);
                     i += sign * d[0], j += sign * d[1])
                    stones++;
            if (stones >= 5)
                return true;
        }
        return false;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
