package com.zalvovan.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's forum API server (the settings table's "forumServerUrl"): guilds, their
 * members and articles, game characters, player records, news and the official cafe id, kept in
 * memory. It serves exactly what forum.network.GuildNetwork sends, and answers with a "resultCode"
 * of "SUCCESS" or a failure code with a "resultMessage".
 */
public class ForumApi {
    static final String PREFIX = "/forum";
    /** The settings-table key of the official cafe id that this part answers with. */
    public static final String OFFICIAL_CAFE_ID_KEY = "forumOfficialCafeId";

    /** The fields that each article type needs, by the "type" query parameter. */
    private static final Map<String, String[]> ARTICLE_FIELDS = new HashMap<>();
    static {
        ARTICLE_FIELDS.put("join", new String[]{"nickname"});
        ARTICLE_FIELDS.put("level", new String[]{"nickname", "prevLevelName", "afterLevelName"});
        ARTICLE_FIELDS.put("custom", new String[]{"title", "content"});
        ARTICLE_FIELDS.put("notice", new String[]{"content"});
    }

    private final StandInServer server;
    private final Map<String, Guild> guilds = new HashMap<>();
    private final Map<String, JSONObject> characters = new HashMap<>();
    private final Map<String, JSONObject> players = new HashMap<>();
    private long sequence;

    /** A guild: its fields as sent, its manager, its members by character ID and its articles. */
    private static class Guild {
        final JSONObject info = new JSONObject();
        final Map<String, JSONObject> members = new LinkedHashMap<>();
        final List<JSONObject> articles = new ArrayList<>();
        String managerCharId;
        long bbsId;
    }

    public ForumApi(StandInServer server) {
        this.server = server;
        server.settings.put("forumServerUrl", server.getBaseUrl() + PREFIX);
        server.settings.put(OFFICIAL_CAFE_ID_KEY, "10710");
        server.handle(PREFIX, this::handle);
        // The forum's web pages, which the forum view opens with the session's cookies.
        server.settings.put("forumWebViewUrl", server.getBaseUrl() + "/cafe");
        server.handle("/cafe", this::page);
    }

    private void page(StandInServer.Request request) throws Exception {
        boolean signedIn = server.isIssued(request.cookies().get("NMPlayerID"), request.cookies().get("NMGameToken"));
        String page = "<html><body><h1>Forum " + request.path.substring("/cafe/".length()) + "</h1><p>"
                + (signedIn ? "Player " + request.cookies().get("NMPlayerID") : "Not signed in") + "</p></body></html>";
        request.reply(200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
    }

    private synchronized void handle(StandInServer.Request request) throws Exception {
        Map<String, String> cookies = request.cookies();
        String playerId = cookies.get("NMPlayerID");
        if (!server.isIssued(playerId, cookies.get("NMGameToken"))) {
            request.reply(200, fail("NOT_AUTHENTICATED", "game token not issued by this server"));
            return;
        }
        String[] path = request.path.substring(PREFIX.length()).replaceAll("^/+", "").split("/");
        Map<String, String> params = request.params();
        String method = request.method;
        String answer = null;
        if (path[0].equals("guild")) {
            if (path.length == 1 && method.equals("POST")) {
                answer = createGuild(params);
            } else if (path.length == 2 && method.equals("GET") && "check".equals(params.get("type"))) {
                answer = ok().put("isGuild", guilds.containsKey(path[1])).toString();
            } else if (path.length == 2 && method.equals("PUT")) {
                answer = updateGuild(path[1], params);
            } else if (path.length == 2 && method.equals("DELETE")) {
                answer = closeGuild(path[1], params.get("charId"));
            } else if (path.length == 3 && path[2].equals("member") && method.equals("POST")) {
                answer = addMember(path[1], params);
            } else if (path.length == 4 && path[2].equals("member") && method.equals("DELETE")) {
                answer = withdrawMember(path[1], path[3], params.get("guildMemberCount"));
            } else if (path.length == 3 && path[2].equals("article") && method.equals("POST")) {
                answer = createArticle(path[1], params);
            }
        } else if (path[0].equals("character")) {
            if (path.length == 1 && method.equals("POST")) {
                answer = createCharacter(playerId, params);
            } else if (path.length == 3 && path[2].equals("news") && method.equals("GET")) {
                answer = news(path[1], params.get("type"));
            } else if (path.length == 2) {
                answer = character(playerId, path[1], method, params);
            }
        } else if (path[0].equals("player")) {
            if (path.length == 3 && path[1].equals("info") && (method.equals("POST") || method.equals("PUT"))) {
                answer = savePlayer(playerId, path[2], cookies, method.equals("POST"), params);
            } else if (path.length == 2 && method.equals("GET")) {
                answer = player(path[1]);
            }
        } else if (path.length == 2 && path[0].equals("cafe") && path[1].equals("officialCafeId") && method.equals("GET")) {
            answer = ok().put("cafeId", server.settings.get(OFFICIAL_CAFE_ID_KEY)).toString();
        }
        if (answer == null) {
            request.reply(404, fail("NOT_FOUND", "no such API: " + method + " " + request.path));
        } else {
            request.reply(200, answer);
        }
    }

    private String createGuild(Map<String, String> params) throws Exception {
        String guildId = params.get("guildId");
        String charId = params.get("charId");
        if (missing(params, "charId", "guildId", "guildName")) {
            return fail("INVALID_PARAMETER", "charId, guildId and guildName are required");
        }
        if (guilds.containsKey(guildId)) {
            return fail("ALREADY_EXISTS", "guild " + guildId + " already exists");
        }
        Guild guild = new Guild();
        copy(params, guild.info, "guildId", "guildName", "guildMarkImgUrl", "guildDescription", "guildInfo",
                "guildMembers", "guildMemberCount", "region", "languageCd");
        guild.managerCharId = charId;
        guild.bbsId = ++sequence;
        guild.members.put(charId, member(charId, params.get("charName"), true));
        guilds.put(guildId, guild);
        return ok().toString();
    }

    private String updateGuild(String guildId, Map<String, String> params) throws Exception {
        Guild guild = guilds.get(guildId);
        String refusal = refuseManager(guild, guildId, params.get("charId"));
        if (refusal != null) {
            return refusal;
        }
        copy(params, guild.info, "guildName", "guildMarkImgUrl", "guildDescription", "guildInfo", "guildMemberCount");
        String manager = params.get("managerCharId");
        if (manager != null) {
            if (!guild.members.containsKey(manager)) {
                return fail("NOT_FOUND", manager + " is not a member of guild " + guildId);
            }
            guild.members.get(guild.managerCharId).put("staff", false);
            guild.members.get(manager).put("staff", true);
            guild.managerCharId = manager;
        }
        return ok().toString();
    }

    private String closeGuild(String guildId, String charId) throws Exception {
        String refusal = refuseManager(guilds.get(guildId), guildId, charId);
        if (refusal != null) {
            return refusal;
        }
        guilds.remove(guildId);
        return ok().toString();
    }

    /** Null when the guild exists and the character manages it, otherwise the failure answer. */
    private String refuseManager(Guild guild, String guildId, String charId) throws Exception {
        if (guild == null) {
            return fail("NOT_FOUND", "no guild " + guildId);
        }
        if (!guild.managerCharId.equals(charId)) {
            return fail("FORBIDDEN", charId + " is not the manager of guild " + guildId);
        }
        return null;
    }

    private String addMember(String guildId, Map<String, String> params) throws Exception {
        Guild guild = guilds.get(guildId);
        String charId = params.get("charId");
        if (guild == null) {
            return fail("NOT_FOUND", "no guild " + guildId);
        }
        if (missing(params, "charId", "charName", "statusCd") || !guildId.equals(params.get("guildId"))) {
            return fail("INVALID_PARAMETER", "charId, charName, statusCd and this guild's guildId are required");
        }
        if (guild.members.containsKey(charId)) {
            return fail("ALREADY_EXISTS", charId + " is already a member of guild " + guildId);
        }
        JSONObject member = member(charId, params.get("charName"), false);
        copy(params, member, "statusCd", "charImgUrl", "serverId", "serverName", "charInfo");
        guild.members.put(charId, member);
        copy(params, guild.info, "guildMemberCount");
        return ok().toString();
    }

    private String withdrawMember(String guildId, String charId, String guildMemberCount) throws Exception {
        Guild guild = guilds.get(guildId);
        if (guild == null) {
            return fail("NOT_FOUND", "no guild " + guildId);
        }
        if (charId.equals(guild.managerCharId)) {
            return fail("FORBIDDEN", "the manager of guild " + guildId + " can't withdraw from it");
        }
        if (guild.members.remove(charId) == null) {
            return fail("NOT_FOUND", charId + " is not a member of guild " + guildId);
        }
        if (guildMemberCount != null) {
            guild.info.put("guildMemberCount", guildMemberCount);
        }
        return ok().toString();
    }

    private JSONObject member(String charId, String charName, boolean staff) throws Exception {
        return new JSONObject().put("charId", charId).put("charName", charName)
                .put("memberSeq", ++sequence).put("staff", staff);
    }

    private String createArticle(String guildId, Map<String, String> params) throws Exception {
        Guild guild = guilds.get(guildId);
        String[] fields = ARTICLE_FIELDS.get(String.valueOf(params.get("type")));
        if (guild == null) {
            return fail("NOT_FOUND", "no guild " + guildId);
        }
        if (fields == null || missing(params, fields)) {
            return fail("INVALID_PARAMETER", "article type " + params.get("type") + " needs " + String.join(", ",
                    fields == null ? new String[]{"a known type"} : fields));
        }
        JSONObject article = new JSONObject().put("articleId", ++sequence).put("type", params.get("type"));
        copy(params, article, "nickname", "prevLevelName", "afterLevelName", "title", "content");
        guild.articles.add(article);
        return ok().put("articleId", article.getLong("articleId")).put("bbsId", guild.bbsId).toString();
    }

    /**
     * A character's news: for the guild community, the articles of the guilds it belongs to. The
     * official community's articles are not written through this API, so it has none here.
     */
    private String news(String charId, String type) throws Exception {
        if (!"guild".equals(type) && !"official".equals(type)) {
            return fail("INVALID_PARAMETER", "type must be guild or official");
        }
        int count = 0;
        for (Guild guild : guilds.values()) {
            if ("guild".equals(type) && guild.members.containsKey(charId)) {
                count += guild.articles.size();
            }
        }
        return ok().put("isNews", count > 0).put("count", count).toString();
    }

    private String createCharacter(String playerId, Map<String, String> params) throws Exception {
        String charId = params.get("charId");
        if (missing(params, "charId", "charName", "statusCd")) {
            return fail("INVALID_PARAMETER", "charId, charName and statusCd are required");
        }
        if (characters.containsKey(charId)) {
            return fail("ALREADY_EXISTS", "character " + charId + " already exists");
        }
        JSONObject character = new JSONObject().put("charSeq", ++sequence).put("pid", playerId);
        copy(params, character, "charId", "charName", "statusCd", "charImgUrl", "serverId", "serverName",
                "charInfo", "guildId");
        characters.put(charId, character);
        return ok().toString();
    }

    /** GET reads a character; PUT and DELETE change one that the signed-in player created. */
    private String character(String playerId, String charId, String method, Map<String, String> params) throws Exception {
        JSONObject character = characters.get(charId);
        if (character == null) {
            return fail("NOT_FOUND", "no character " + charId);
        }
        if (method.equals("GET")) {
            JSONObject answer = new JSONObject(character.toString());
            JSONObject player = players.get(character.getString("pid"));
            answer.put("playerSeq", player == null ? 0 : player.getLong("playerSeq"));
            answer.put("userSeq", player == null ? 0 : player.getLong("userSeq"));
            answer.remove("pid");
            JSONObject member = membership(charId);
            answer.put("memberSeq", member == null ? 0 : member.getLong("memberSeq"));
            answer.put("staff", member != null && member.getBoolean("staff"));
            if (member != null && answer.optString("guildId").isEmpty()) {
                answer.put("guildId", member.getString("guildId"));
            }
            return ok().put("character", answer).toString();
        }
        if (!character.getString("pid").equals(playerId)) {
            return fail("FORBIDDEN", "character " + charId + " belongs to another player");
        }
        if (method.equals("PUT")) {
            copy(params, character, "charName", "statusCd", "charImgUrl", "serverId", "serverName", "charInfo", "guildId");
            return ok().toString();
        }
        if (method.equals("DELETE")) {
            characters.remove(charId);
            return ok().toString();
        }
        return null;
    }

    /** The guild membership of a character, with its guild's ID, or null when it is in none. */
    private JSONObject membership(String charId) throws Exception {
        for (Guild guild : guilds.values()) {
            JSONObject member = guild.members.get(charId);
            if (member != null) {
                return new JSONObject(member.toString()).put("guildId", guild.info.getString("guildId"));
            }
        }
        return null;
    }

    /** POST creates the signed-in player's record, PUT updates it. */
    private String savePlayer(String playerId, String pid, Map<String, String> cookies, boolean create,
                              Map<String, String> params) throws Exception {
        JSONObject player = players.get(pid);
        if (!pid.equals(playerId)) {
            return fail("FORBIDDEN", "a player writes only its own record");
        }
        if (create) {
            if (player != null) {
                return fail("ALREADY_EXISTS", "player " + pid + " already exists");
            }
            if (missing(params, "playerName", "statusCd", "characterList")) {
                return fail("INVALID_PARAMETER", "playerName, statusCd and characterList are required");
            }
            player = new JSONObject().put("pid", pid).put("userSeq", ++sequence).put("playerSeq", ++sequence)
                    .put("gameCode", cookies.get("NMGameCode")).put("languageCd", cookies.get("NMLanguage"));
            players.put(pid, player);
        } else if (player == null) {
            return fail("NOT_FOUND", "no player " + pid);
        }
        copy(params, player, "playerName", "playerImgUrl", "statusCd", "characterList", "playerInfo");
        return ok().toString();
    }

    /**
     * A player record, with the guild, member and server fields of a character of the player's that
     * belongs to a guild.
     */
    private String player(String pid) throws Exception {
        JSONObject player = players.get(pid);
        if (player == null) {
            return fail("NOT_FOUND", "no player " + pid);
        }
        JSONObject answer = new JSONObject(player.toString());
        answer.put("guildId", "").put("memberSeq", 0).put("memberLevelCd", "").put("serverId", "").put("serverName", "");
        for (JSONObject character : characters.values()) {
            JSONObject member = membership(character.getString("charId"));
            if (member != null && pid.equals(character.getString("pid"))) {
                answer.put("guildId", member.getString("guildId")).put("memberSeq", member.getLong("memberSeq"))
                        .put("memberLevelCd", member.getBoolean("staff") ? "S" : "N")
                        .put("serverId", character.optString("serverId")).put("serverName", character.optString("serverName"));
                break;
            }
        }
        return ok().put("player", answer).toString();
    }

    private static boolean missing(Map<String, String> params, String... keys) {
        for (String key : keys) {
            if (StandInServer.isEmpty(params.get(key))) {
                return true;
            }
        }
        return false;
    }

    private static void copy(Map<String, String> params, JSONObject to, String... keys) throws Exception {
        for (String key : keys) {
            if (params.containsKey(key)) {
                to.put(key, params.get(key));
            }
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("resultCode", "SUCCESS").put("resultMessage", "Success");
    }

    private static String fail(String resultCode, String message) throws Exception {
        return new JSONObject().put("resultCode", resultCode).put("resultMessage", message).toString();
    }
}
