/*
 * Exercises ForumGuild's guild, character, player and article calls against the StandInServer
 * after a session sign-in. Every call gets got as its listener, which asserts main-looper delivery
 * and appends the listener's values, Result first, to answers. call runs one operation and waits
 * for exactly one new entry, while now requires the entry to be there when the operation returns,
 * which is how calls answered locally are checked. Successful calls give code 0 and server
 * refusals 65538 with the server's message. Invalid input and a missing activity give 196610, a
 * body that is not JSON gives 196613, and a missing game token gives 196609.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.server.ForumApi;
import com.zalvovan.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ForumGuildTest {
    /** Each answer a listener got: the Result, then the listener's other values. */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test needs a signed-in session, since the forum calls rely on its game token.
        TestSupport.signIn();
    }

    private void got(Object... values) {
        // Fails if a listener is delivered anywhere but on the main thread's looper.
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        answers.add(values);
    }

    /** Runs one ForumGuild call and waits for its answer. */
    private Object[] call(Runnable call) {
        // Counting first lets the wait pick out this call's answer alone; the size check then
        // catches a second answer that has arrived by that time.
        int before = answers.size();
        call.run();
        TestSupport.await(() -> answers.size() > before);
        assertEquals(before + 1, answers.size());
        return answers.get(before);
    }

    private Result result(Runnable call) {
        return (Result) call(call)[0];
    }

    /** Runs one ForumGuild call that must answer before it returns. */
    private Object[] now(Runnable call) {
        // No waiting: the answer must already be in the list when run returns, so the call must
        // have answered synchronously.
        int before = answers.size();
        call.run();
        assertEquals(before + 1, answers.size());
        return answers.get(before);
    }

    private void assertInvalid(Runnable call) {
        // The code these tests get for an invalid parameter or a missing activity, as in
        // SessionTest's unknown channel case.
        assertEquals(196610, ((Result) now(call)[0]).getCode());
    }

    private static void assertOk(Object[] answer) {
        // The Result's text is the assertion message, so a failure shows the code and message it
        // came back with.
        assertEquals(answer[0].toString(), 0, ((Result) answer[0]).getCode());
    }

    private static String unique(String name) {
        // The first eight characters of a random UUID are hex, for example guild-1a2b3c4d, so runs
        // do not collide with guilds the server already holds.
        return name + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    private static ForumGuildParameter guild(String guildId, String characterId) {
        ForumGuildParameter guild = new ForumGuildParameter();
        guild.setGuildId(guildId);
        guild.setCharacterId(characterId);
        guild.setGuildName("stonemmogb");
        return guild;
    }

    private String createGuild(String master) {
        String guildId = unique("guild");
        assertOk(call(() -> ForumGuild.createGuild(guild(guildId, master), this::got)));
        return guildId;
    }

    private static ForumCharacterParameter character(String characterId, String name, String guildId) {
        ForumCharacterParameter character = new ForumCharacterParameter();
        character.setCharacterId(characterId);
        character.setCharacterName(name);
        character.setStatusCd("Y");
        character.setGuildId(guildId);
        return character;
    }

    private static ForumArticleParameter article(ForumArticleType type, String nickname, String prevLevel,
                                                 String afterLevel, String title, String content) {
        ForumArticleParameter article = new ForumArticleParameter();
        article.setArticleType(type);
        article.setNickname(nickname);
        article.setPrevLevelName(prevLevel);
        article.setAfterLevelName(afterLevel);
        article.setTitle(title);
        article.setContent(content);
        return article;
    }

    private static void signInAt(StandInServer server) {
        // Points the session at the given server's settings before signing in, so the game token
        // is issued by that server.
        Configuration.setGMC2Url(server.getGmc2Url());
        AtomicReference<Result> result = new AtomicReference<>();
        Session.signIn(result::set);
        TestSupport.await(() -> result.get() != null);
        assertTrue(result.get().toString(), result.get().isSuccess());
    }

    @Test
    public void isNewsCountsTheArticlesOfTheCharactersGuild() {
        String master = unique("char");
        String guildId = createGuild(master);
        // Before any article the master's guild has no news: count 0 and flag false.
        Object[] before = call(() -> ForumGuild.isNews(ForumCommunityType.GUILD, master, this::got));
        assertOk(before);
        assertEquals(0, before[1]);
        assertEquals(false, before[2]);

        ForumArticleParameter notice = article(ForumArticleType.NOTICE, "", "", "", "", "Raid at nine");
        assertOk(call(() -> ForumGuild.createGuildArticle(guildId, notice, this::got)));
        // One notice later the count is 1 and the flag true.
        Object[] after = call(() -> ForumGuild.isNews(ForumCommunityType.GUILD, master, this::got));
        assertOk(after);
        assertEquals(1, after[1]);
        assertEquals(true, after[2]);
    }

    @Test
    public void createGuildArticleOfEachType() {
        String guildId = createGuild(unique("char"));
        ForumArticleParameter[] articles = {
                article(ForumArticleType.GUILDMEMBER_JOIN, "Ruby", "", "", "", ""),
                article(ForumArticleType.MEMBERLEVEL_CHANGE, "Ruby", "Member", "Elder", "", ""),
                article(ForumArticleType.CUSTOM, "", "", "", "Hello", "Welcome all"),
                article(ForumArticleType.NOTICE, "", "", "", "", "Raid at nine")};
        // -1 means no article seen yet: each new article ID must exceed the last, and every
        // article must land on the same positive board ID.
        long bbsId = -1;
        long lastArticleId = -1;
        for (ForumArticleParameter article : articles) {
            Object[] answer = call(() -> ForumGuild.createGuildArticle(guildId, article, this::got));
            assertOk(answer);
            assertTrue((Long) answer[1] > lastArticleId);
            assertTrue((Long) answer[2] > 0);
            assertTrue(bbsId == -1 || bbsId == (Long) answer[2]);
            lastArticleId = (Long) answer[1];
            bbsId = (Long) answer[2];
        }
    }

    @Test
    public void gamePlayerIsCreatedReadAndUpdated() {
        ForumPlayerParameter player = new ForumPlayerParameter();
        player.setPlayerName("Stone");
        player.setStatusCd("Y");
        player.setCharacterList("char-1");
        assertOk(call(() -> ForumGuild.createGamePlayer(player, this::got)));

        // Player ID and game code were never set on the parameter, yet they come back filled in,
        // the ID being the session's player.
        Object[] read = call(() -> ForumGuild.requestGamePlayer(this::got));
        assertOk(read);
        ForumPlayerParameter created = (ForumPlayerParameter) read[1];
        assertEquals(Session.getInstance().getPlayerID(), created.getPlayerId());
        assertEquals("Stone", created.getPlayerName());
        assertEquals("stonemmogb", created.getGameCode());

        ForumPlayerParameter update = new ForumPlayerParameter();
        update.setPlayerName("Stone II");
        update.setPlayerInfo("level 30");
        // The update sets only name and info, and the read-back shows both changed.
        assertOk(call(() -> ForumGuild.updateGamePlayer(update, this::got)));
        ForumPlayerParameter updated = (ForumPlayerParameter) call(() -> ForumGuild.requestGamePlayer(this::got))[1];
        assertEquals("Stone II", updated.getPlayerName());
        assertEquals("level 30", updated.getPlayerInfo());
    }

    @Test
    public void guildMemberJoinsAndWithdraws() {
        String guildId = createGuild(unique("char"));
        String member = unique("char");
        assertOk(call(() -> ForumGuild.createGuildMember(character(member, "Ruby", guildId), 2, this::got)));
        assertOk(call(() -> ForumGuild.withdrawGuildMember(member, guildId, 1, this::got)));

        // Withdrawing a second time is refused by the server, and its message names both the
        // character and the guild.
        Result again = result(() -> ForumGuild.withdrawGuildMember(member, guildId, 1, this::got));
        assertEquals(65538, again.getCode());
        assertEquals(member + " is not a member of guild " + guildId, again.getMessage());
    }

    @Test
    public void guildIsCreatedCheckedUpdatedAndClosed() {
        String master = unique("char");
        String guildId = createGuild(master);
        // True for a live guild; after closeGuild the same check answers false.
        Object[] check = call(() -> ForumGuild.checkGuildExistence(guildId, this::got));
        assertOk(check);
        assertEquals(true, check[1]);

        ForumGuildParameter update = guild(guildId, master);
        update.setGuildName("stonemmogb II");
        update.setGuildDescription("We raid at nine");
        assertOk(call(() -> ForumGuild.updateGuild(update, this::got)));
        assertOk(call(() -> ForumGuild.closeGuild(master, guildId, this::got)));
        assertEquals(false, call(() -> ForumGuild.checkGuildExistence(guildId, this::got))[1]);

        // The mark, description and info are optional: unset (null), the guild is still created.
        ForumGuildParameter bare = guild(unique("guild"), unique("char"));
        bare.setGuildMarkImgUrl(null);
        bare.setGuildDescription(null);
        bare.setGuildInfo(null);
        assertOk(call(() -> ForumGuild.createGuild(bare, this::got)));
    }

    @Test
    public void gameCharacterIsCreatedReadUpdatedAndDeleted() {
        String characterId = unique("char");
        // An empty guild ID is accepted for a character outside any guild.
        ForumCharacterParameter character = character(characterId, "Ruby", "");
        character.setServerId("s1");
        assertOk(call(() -> ForumGuild.createGameCharacter(character, this::got)));
        Object[] read = call(() -> ForumGuild.requestGameCharacter(characterId, this::got));
        assertOk(read);
        assertEquals("Ruby", ((ForumCharacterParameter) read[1]).getCharacterName());
        assertEquals("s1", ((ForumCharacterParameter) read[1]).getServerId());

        // The update leaves serverId unset, yet s1 is read back, so an unset field keeps its
        // stored value.
        ForumCharacterParameter update = character(characterId, "Ruby II", "");
        assertOk(call(() -> ForumGuild.updateGameCharacter(update, this::got)));
        ForumCharacterParameter updated = (ForumCharacterParameter) call(() -> ForumGuild.requestGameCharacter(characterId, this::got))[1];
        assertEquals("Ruby II", updated.getCharacterName());
        assertEquals("s1", updated.getServerId());

        assertOk(call(() -> ForumGuild.deleteGameCharacter(characterId, this::got)));
        // After deletion the character can no longer be read, and the server refuses with 65538.
        assertEquals(65538, result(() -> ForumGuild.requestGameCharacter(characterId, this::got)).getCode());
    }

    @Test
    public void officialCafeIdIsTheServersSetting() {
        Object[] answer = call(() -> ForumGuild.officialCafeId(this::got));
        assertOk(answer);
        // The cafe ID is whatever the server holds under its settings key.
        assertEquals(TestSupport.server().settings.get(ForumApi.OFFICIAL_CAFE_ID_KEY), answer[1]);
    }

    @Test
    public void withoutActivityCallsAnswerAtOnceWithPlaceholders() {
        // With the activity cleared, each call below answers before returning, with placeholder
        // values: 0 and false for news, -1 for both article IDs, an empty player ID, an empty
        // character ID, false for existence and an empty cafe ID.
        ActivityManager.getInstance().setActivity(null);
        Object[] news = now(() -> ForumGuild.isNews(ForumCommunityType.GUILD, "char", this::got));
        assertEquals(196610, ((Result) news[0]).getCode());
        assertEquals(0, news[1]);
        assertEquals(false, news[2]);
        Object[] article = now(() -> ForumGuild.createGuildArticle("guild", new ForumArticleParameter(), this::got));
        assertEquals(-1L, article[1]);
        assertEquals(-1L, article[2]);
        assertEquals("", ((ForumPlayerParameter) now(() -> ForumGuild.requestGamePlayer(this::got))[1]).getPlayerId());
        assertEquals("", ((ForumCharacterParameter) now(() -> ForumGuild.requestGameCharacter("char", this::got))[1]).getCharacterId());
        assertEquals(false, now(() -> ForumGuild.checkGuildExistence("guild", this::got))[1]);
        assertEquals("", now(() -> ForumGuild.officialCafeId(this::got))[1]);
        assertInvalid(() -> ForumGuild.closeGuild("char", "guild", this::got));
    }

    @Test
    public void invalidParametersAreRefusedBeforeAnyRequest() {
        // The count taken first and checked at the end proves that none of these refusals sent a
        // request.
        int requests = TestSupport.server().requests.size();
        // A 101-character ID and, below, a 51-character guild name are each refused as too long.
        String tooLong = new String(new char[101]).replace('\0', 'x');
        assertInvalid(() -> ForumGuild.isNews(ForumCommunityType.GUILD, "", this::got));
        assertInvalid(() -> ForumGuild.checkGuildExistence(tooLong, this::got));
        assertInvalid(() -> ForumGuild.deleteGameCharacter(tooLong, this::got));
        assertInvalid(() -> ForumGuild.closeGuild("", "guild", this::got));
        // A character with an empty name is refused before any request is sent.
        assertInvalid(() -> ForumGuild.createGameCharacter(character("char", "", ""), this::got));
        ForumGuildParameter longName = guild("guild", "char");
        longName.setGuildName(new String(new char[51]).replace('\0', 'n'));
        assertInvalid(() -> ForumGuild.createGuild(longName, this::got));
        ForumGuildParameter negative = guild("guild", "char");
        // A negative member count, and below the negative third arguments of the member calls, are
        // refused as well.
        negative.setGuildMemberCount(-1);
        assertInvalid(() -> ForumGuild.updateGuild(negative, this::got));
        assertInvalid(() -> ForumGuild.createGuildMember(character("char", "Ruby", "guild"), -1, this::got));
        assertInvalid(() -> ForumGuild.withdrawGuildMember("char", "guild", -1, this::got));

        // Each article type lacks one of the fields it needs.
        ForumArticleParameter[] lacking = {
                article(ForumArticleType.GUILDMEMBER_JOIN, "", "", "", "Hello", "Welcome"),
                article(ForumArticleType.MEMBERLEVEL_CHANGE, "Ruby", "Member", "", "", ""),
                article(ForumArticleType.CUSTOM, "", "", "", "Hello", ""),
                article(ForumArticleType.NOTICE, "Ruby", "", "", "Hello", "")};
        // Compared with the valid articles in createGuildArticleOfEachType, the missing field is
        // the nickname for a join, the new level for a level change and the content for custom and
        // notice; other fields filled in do not make up for it.
        for (ForumArticleParameter article : lacking) {
            assertInvalid(() -> ForumGuild.createGuildArticle("guild", article, this::got));
        }
        assertEquals(requests, TestSupport.server().requests.size());
    }

    @Test
    public void serverRefusalsAnswerWithTheirMessage() throws Exception {
        String master = unique("char");
        String guildId = createGuild(master);
        // A guild ID that already exists is refused by the server with 65538 and a message naming
        // it.
        Result duplicate = result(() -> ForumGuild.createGuild(guild(guildId, master), this::got));
        assertEquals(65538, duplicate.getCode());
        assertEquals("guild " + guildId + " already exists", duplicate.getMessage());

        // Signed in elsewhere, the game token is not one that the forum's server issued.
        StandInServer other = StandInServer.start();
        try {
            // The second server issues the game token, but its forum URL is the first server's, so
            // the forum rejects a token it did not issue.
            other.settings.put("forumServerUrl", TestSupport.server().settings.get("forumServerUrl"));
            signInAt(other);
            Result refused = result(() -> ForumGuild.checkGuildExistence(guildId, this::got));
            assertEquals(65538, refused.getCode());
            assertEquals("game token not issued by this server", refused.getMessage());
        } finally {
            // Stopped in finally so the second server is shut down even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void bodyThatIsNotJsonAndMissingGameToken() throws Exception {
        StandInServer other = StandInServer.start();
        try {
            other.handle("/page", request -> request.reply(200, "text/html", "<html>forum</html>".getBytes()));
            // The forum URL now points at a page that answers HTML, and a body that is not JSON
            // gives 196613.
            other.settings.put("forumServerUrl", other.getBaseUrl() + "/page");
            signInAt(other);
            assertEquals(196613, result(() -> ForumGuild.checkGuildExistence("guild", this::got)).getCode());

            // A sign-in that hands out a player ID but no game token.
            other.handle("/tokenless/signIn", request -> request.reply(200, "{\"resultCode\":0,\"playerId\":\"P1\",\"gameToken\":\"\"}"));
            other.settings.put("authUrl", other.getBaseUrl() + "/tokenless");
            signInAt(other);
            // With an empty game token officialCafeId answers at once with 196609 and an empty ID,
            // and the unchanged count shows that no request was sent.
            int requests = other.requests.size();
            Object[] answer = now(() -> ForumGuild.officialCafeId(this::got));
            assertEquals(196609, ((Result) answer[0]).getCode());
            assertEquals("", answer[1]);
            assertEquals(requests, other.requests.size());
        } finally {
            other.stop();
        }
    }
}
