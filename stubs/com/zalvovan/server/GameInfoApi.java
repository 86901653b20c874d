package com.zalvovan.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's game-info server (the settings table's "gameInfoUrl"), which
 * com.zalvovan.util.DialogUtility asks for a game's package and store address: GET with the
 * "gameCode" parameter. It knows only the games that a test's own call, or the start example's,
 * adds.
 */
public class GameInfoApi {
    static final String PREFIX = "/gameInfo";
    public static final int NO_SUCH_GAME = 404;

    /** Each game's package and store address, by game code. */
    private final Map<String, String[]> games = new ConcurrentHashMap<>();

    public GameInfoApi(StandInServer server) {
        server.settings.put("gameInfoUrl", server.getBaseUrl() + PREFIX);
        server.handle(PREFIX, this::handle);
    }

    /** Adds a game: a test's own call, or the start example's. */
    public void addGame(String gameCode, String packageName, String storeUrl) {
        games.put(gameCode, new String[]{packageName, storeUrl});
    }

    private void handle(StandInServer.Request request) throws Exception {
        String gameCode = request.params().get("gameCode");
        String[] game = gameCode == null ? null : games.get(gameCode);
        if (game == null) {
            request.reply(200, StandInServer.error(NO_SUCH_GAME, "no such game: " + gameCode));
            return;
        }
        request.reply(200, new JSONObject().put("resultCode", 0).put("resultMessage", "Success").put("gameCode", gameCode)
                .put("packageName", game[0]).put("storeUrl", game[1]).toString());
    }
}
