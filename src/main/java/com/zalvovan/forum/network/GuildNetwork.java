/*
 * Builds request URLs for guild, character, player, article and cafe resources under a base URL
 * the caller supplies. Each URL goes to the private sendPacket with an HTTP method and an optional
 * string map. Every public method is a stateless static wrapper around that one call. All replies,
 * including failures raised before sending, reach the caller only through the given
 * HttpAsyncTaskListener. Ids and the base URL are joined into the path exactly as passed, with no
 * encoding, so they must already be valid URL text.
 */
package com.zalvovan.forum.network;

import com.zalvovan.ForumArticleType;
import com.zalvovan.Result;
import com.zalvovan.forum.Impl.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.security.InvalidParameterException;
import java.util.Map;

public class GuildNetwork
{
    private static final String TAG = GuildNetwork.class.getName();

    /**
     * Requests one character's news with GET at base + "/character/" + charId + "/news". For
     * example, base B and charId c1 give B/character/c1/news. The params map is handed to
     * sendPacket unchanged.
     */
    public static void isNews(String url, Map<String, String> params,
                              String charId,
                              HttpAsyncTaskListener listener)
    {
        sendPacket(url + "/character/" + charId + "/news", "GET",
                params, listener);
    }

    public static void createArticle(String url, String guildId, ForumArticleType type,
                                     Map<String, String> attributes,
                                     HttpAsyncTaskListener listener)
    {
        // The article type becomes a query value through getArticleTypeToString. A null type
        // throws NullPointerException here, before any task is built.
        sendPacket(url + "/guild/" + guildId + "/article?type=" + type.getArticleTypeToString(), "POST",
                attributes, listener);
    }

    public static void createGamePlayer(final String url, final String charId,
                                        final Map<String, String> mapJsonGamePlayer,
                                        final HttpAsyncTaskListener listener)
    {
        // Uses the same path as updateGamePlayer, B/player/info/{charId}; only the method differs
        // (POST here, PUT there).
        sendPacket(url + "/player/info/" + charId, "POST",
                mapJsonGamePlayer, listener);
    }

    public static void updateGamePlayer(final String url, final String charId,
                                        final Map<String, String> mapJsonGamePlayer,
                                        final HttpAsyncTaskListener listener)
    {
        sendPacket(url + "/player/info/" + charId, "PUT",
                mapJsonGamePlayer, listener);
    }

    public static void requestGamePlayer(final String url, final String targetCharId,
                                         final HttpAsyncTaskListener listener)
    {
        // Reads another character's player data from B/player/{targetCharId}, without the /info
        // segment that the create and update calls use. No map is sent.
        sendPacket(url + "/player/" + targetCharId, "GET",
                null, listener);
    }

    public static void createGuildMember(String url, String guildId,
                                         Map<String, String> attributes,
                                         HttpAsyncTaskListener listener)
    {
        // For example, guild g1 gives B/guild/g1/member, and the attributes are the request map.
        String packetUrl = url + "/guild/" + guildId + "/member";
        sendPacket(packetUrl, "POST", attributes, listener);
    }

    public static void withdrawGuildMember(String url, String guildId, String memberId,
                                           int guildMemberCount,
                                           HttpAsyncTaskListener listener)
    {
        String packetUrl = url + "/guild/" + guildId + "/member/" + memberId;
        // The current member count travels as a query value. For example, guild g1, member m2 and
        // count 5 give B/guild/g1/member/m2?guildMemberCount=5.
        packetUrl += "?guildMemberCount=" + guildMemberCount;
        sendPacket(packetUrl, "DELETE", null, listener);
    }


    public static void isGuild(final String url, final String guildId,
                               final HttpAsyncTaskListener listener)
    {
        // Uses the same guild path as updateGuild and closeGuild, told apart only by the
        // type=check query and the GET method.
        final String sendPacketUrl = url + "/guild/" + guildId + "?type=check";
        sendPacket(sendPacketUrl, "GET", null, listener);
    }

    public static void createGuild(final String url, final Map<String, String> parameter,
                                   final HttpAsyncTaskListener listener)
    {
        // No guild id appears in this path.
        final String sendPacketUrl = url + "/guild";

        sendPacket(sendPacketUrl, "POST", parameter, listener);
    }

    public static void updateGuild(final String url, final String guildId,
                                   final Map<String, String> parameter,
                                   final HttpAsyncTaskListener listener)
    {
        final String sendPacketUrl = url + "/guild/" + guildId;
        sendPacket(sendPacketUrl, "PUT", parameter, listener);
    }

    public static void closeGuild(final String url, final String guildId,
                                  final String charId,
                                  final HttpAsyncTaskListener listener)
    {
        // The closing character's id goes in the query, not the path, of a DELETE on the guild
        // resource.
        final String sendPacketUrl = url + "/guild/" + guildId + "?charId=" + charId;
        sendPacket(sendPacketUrl, "DELETE", null, listener);
    }

    public static void createGameCharacter(final String url, final Map<String, String> mapJsonForum,
                                           final HttpAsyncTaskListener listener)
    {
        // Creating a character posts to the collection path B/character. Update, delete and read
        // add the character id to that path and differ only by method.
        final String sendPacketUrl = url + "/character";
        sendPacket(sendPacketUrl, "POST", mapJsonForum, listener);
    }

    public static void updateGameCharacter(final String url, final String charId,
                                           final Map<String, String> mapJsonForum,
                                           final HttpAsyncTaskListener listener)
    {
        final String sendPacketUrl = url + "/character/" + charId;
        sendPacket(sendPacketUrl, "PUT", mapJsonForum, listener);
    }

    public static void deleteGameCharacter(final String url, final String charId,
                                           final HttpAsyncTaskListener listener)
    {
        final String sendPacketUrl = url + "/character/" + charId;
        sendPacket(sendPacketUrl, "DELETE", null, listener);
    }

    public static void requestGameCharacter(final String url, final String charId,
                                            final HttpAsyncTaskListener listener)
    {
        final String sendPacketUrl = url + "/character/" + charId;
        sendPacket(sendPacketUrl, "GET", null, listener);
    }

    public static void officialCafeId(final String url,
                                      final HttpAsyncTaskListener listener)
    {
        final String sendPacketUrl = url + "/cafe/officialCafeId";
        sendPacket(sendPacketUrl, "GET", null, listener);
    }

    /**
     * Single path for every request. A null or empty map selects the execute overload without a
     * map, so callers pass null when there is nothing to send. Here the map is passed as the
     * parameter named params even where callers call it attributes or JSON.
     */
    private static void sendPacket(final String url, final String method,
                                   final Map<String, String> params,
                                   final HttpAsyncTaskListener listener)
    {
        // The task is built first so the Cookie header can be attached before it is executed.
        HttpAsyncTask task = new HttpAsyncTask(url, method);
        try
        {
            // The cookie string is read from the session singleton at send time, so each request
            // carries the session state as it is at that moment.
            task.addHeader("Cookie", SessionImpl.getInstance().getCookieString());
            if (params != null && !params.isEmpty())
            {
                task.execute(params, listener);
            }
            else
            {
                task.execute(listener);
            }

        }
        catch (InvalidParameterException e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                // The failure is reported at once, on the calling thread, with a local result code
                // and "{}" as the body, so the listener never receives a null body here.
                listener.onReceive(new Result(196610, e.getMessage()), "{}");
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                // Same reporting path as above, with a different local code. With a null listener,
                // both failure kinds are only printed.
                listener.onReceive(new Result(196609, e.getMessage()), "{}");
            }
        }
    }
}
