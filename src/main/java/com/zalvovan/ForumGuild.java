/*
 * Provides static entry points for guild, game player, game character and community-news requests,
 * and hands each one to the GuildImpl singleton. Each method first asks ActivityManager for the
 * current Activity. Without one, it answers the caller's listener at once on the calling thread
 * with Result 196610 and placeholder values, and GuildImpl is never called. With one, it wraps the
 * caller's listener in a callback of the same interface type. That callback logs completion and
 * re-delivers the values through that Activity's runOnUiThread. The class keeps no state besides
 * its log tag, so the methods can be called in any order and from any thread.
 */
package com.zalvovan;

import android.app.Activity;
import android.util.Log;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.forum.Impl.GuildImpl;

public class ForumGuild {
    /**
     * Logcat tag shared by the start, end and error messages of every request method, so one
     * filter shows each request's whole path.
     */
    private static final String TAG = "com.zalvovan.ForumGuild";

    /**
     * Also used as the type of the internal wrapper that isNews hands to GuildImpl, so the
     * wrapper's signature always matches what the caller receives.
     */
    public interface IsNewsListener {
        void onReceived(Result result, int count, boolean isNews);
    }

    /**
     * Reports, through the listener, whether there is news for the given community type and
     * character. A null listener is allowed; the request is still sent and its result is dropped.
     */
    public static void isNews(final ForumCommunityType type, final String characterId, final IsNewsListener isNewsListener) {
        Log.d(TAG, "'isNews' function start");
        // The Activity is read once and captured by the wrapper below. The result is therefore
        // posted through this Activity even if ActivityManager reports a different one by the time
        // GuildImpl answers.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (isNewsListener != null) {

                // With no Activity there is no UI thread to post to, so the error is delivered
                // synchronously on the caller's thread. The listener runs before this method
                // returns, with count 0 and isNews false as placeholders.
                isNewsListener.onReceived(new Result(196610, "Activity is null"), 0 , false);
            }
        } else {
            // Wrapper passed to GuildImpl in place of the caller's listener. Its parameters are
            // final so the Runnable below can capture them.
            IsNewsListener callback = new IsNewsListener() {
                @Override
                public void onReceived(final Result result, final int count, final boolean isNews) {
                    // Logged on whichever thread GuildImpl answers on, before the hop to the UI
                    // thread. It is logged even when the caller gave no listener.
                    Log.d(TAG, "'isNews' function end");
                    if (isNewsListener != null) {
                        // runOnUiThread runs the Runnable immediately when already on the UI
                        // thread and queues it otherwise. Either way, the caller's listener runs
                        // on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isNewsListener.onReceived(result, count, isNews);
                            }
                        });
                    }
                }
            };

            // The request is sent only on this branch; the no-Activity branch returns without ever
            // reaching GuildImpl.
            GuildImpl.getInstance().isNews(type, characterId, callback);
        }
    }

    public interface CheckConnectionAccountListener {
        void onReceived(Result result, ForumPlayerParameter playerParameter, boolean isConnected);
    }

    /**
     * Delivers the new article id and board id as longs. On the no-Activity path both are -1, and
     * only the Result tells the caller what went wrong.
     */
    public interface CreateArticleListener {
        void onReceived(Result result, long nArticleId, long nBbsId);
    }

    /**
     * Posts an article to the given guild through GuildImpl.createArticle. guildId and
     * articleParameter are handed over as received, with no checks in this method.
     */
    public static void createGuildArticle(final String guildId, final ForumArticleParameter articleParameter, final CreateArticleListener createArticleListener) {
        Log.d(TAG, "'createGuildArticle' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (createArticleListener != null) {
                // Both ids are -1 here because no article exists. The listener runs before this
                // method returns.
                createArticleListener.onReceived(new Result(196610, "Activity is null"), -1, -1);
            }
        } else {
            // Follows the same log-then-post pattern as isNews, forwarding both ids unchanged to
            // the caller on the UI thread.
            CreateArticleListener callback = new CreateArticleListener() {
                @Override
                public void onReceived(final Result result, final long nArticleId, final long nBbsId) {
                    Log.d(TAG, "'createGuildArticle' function end");
                    if (createArticleListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createArticleListener.onReceived(result, nArticleId, nBbsId);
                            }
                        });
                    }
                }
            };

            // GuildImpl's method is named createArticle; the guild scope comes only from guildId.
            GuildImpl.getInstance().createArticle(guildId, articleParameter, callback);
        }
    }

    public interface CreateGamePlayerListener {
        void onReceived(Result result);
    }

    /**
     * Registers a game player described by playerParameter. Only a Result comes back, so success
     * or failure has to be read from it.
     */
    public static void createGamePlayer(final ForumPlayerParameter playerParameter, final CreateGamePlayerListener createGamePlayerListener) {
        Log.d(TAG, "'createGamePlayer' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (createGamePlayerListener != null) {
                // Synchronous error delivery: the listener runs on the caller's thread before
                // createGamePlayer returns.
                createGamePlayerListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            CreateGamePlayerListener callback = new CreateGamePlayerListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'createGamePlayer' function end");
                    if (createGamePlayerListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createGamePlayerListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            // Without a listener, the request is still sent and its Result is only logged as
            // "end".
            GuildImpl.getInstance().createGamePlayer(playerParameter, callback);
        }
    }

    public interface UpdateGamePlayerListener {
        void onReceived(Result result);
    }

    /**
     * Same flow as createGamePlayer, but routed to GuildImpl.updateGamePlayer. playerParameter is
     * passed as is.
     */
    public static void updateGamePlayer(final ForumPlayerParameter playerParameter, final UpdateGamePlayerListener updateGamePlayerListener) {
        Log.d(TAG, "'updateGamePlayer' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (updateGamePlayerListener != null) {
                updateGamePlayerListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            UpdateGamePlayerListener callback = new UpdateGamePlayerListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'updateGamePlayer' function end");
                    if (updateGamePlayerListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGamePlayerListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            GuildImpl.getInstance().updateGamePlayer(playerParameter, callback);
        }
    }

    public interface RequestGamePlayerListener {
        void onReceived(Result result, ForumPlayerParameter playerParameter);
    }

    /**
     * Fetches player parameters without taking any id, so which player is returned depends on
     * state held outside this class.
     */
    public static void requestGamePlayer(final RequestGamePlayerListener requestGamePlayerListener) {
        Log.d(TAG, "'requestGamePlayer' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (requestGamePlayerListener != null) {
                // A fresh default ForumPlayerParameter is passed instead of null. A listener that
                // reads it before checking the Result therefore gets a non-null object rather than
                // a NullPointerException.
                requestGamePlayerListener.onReceived(new Result(196610, "Activity is null"), new ForumPlayerParameter());
            }
        } else {
            RequestGamePlayerListener callback = new RequestGamePlayerListener() {
                @Override
                public void onReceived(final Result result, final ForumPlayerParameter playerParameter) {
                    Log.d(TAG, "'requestGamePlayer' function end");
                    if (requestGamePlayerListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Whatever object GuildImpl supplies is forwarded here unchanged;
                                // this wrapper creates no defaults.
                                requestGamePlayerListener.onReceived(result, playerParameter);
                            }
                        });
                    }
                }
            };

            // GuildImpl receives only the callback, because this request takes no input.
            GuildImpl.getInstance().requestGamePlayer(callback);
        }
    }

    public interface CreateGuildMemberListener {
        void onReceived(Result result);
    }

    /**
     * Adds a character to the guild named by the character's guildId. guildMemberCount is an int
     * that the implementation receives unchanged.
     */
    public static void createGuildMember(final ForumCharacterParameter characterParameter, final int guildMemberCount, final CreateGuildMemberListener createGuildMemberListener) {
        Log.d(TAG, "'createGuildMember' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (createGuildMemberListener != null) {
                createGuildMemberListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            // The listener is checked for null only inside the wrapper, so a null listener still
            // lets the membership request go out.
            CreateGuildMemberListener callback = new CreateGuildMemberListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'createGuildMember' function end");
                    if (createGuildMemberListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createGuildMemberListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            // characterParameter and guildMemberCount are handed over in the same order this
            // method received them.
            GuildImpl.getInstance().createGuildMember(characterParameter, guildMemberCount, callback);
        }
    }

    /**
     * Listener type for withdrawGuildMember. It carries only a Result.
     */
    public interface WithdrawUserListener {
        void onReceived(Result result);
    }

    /**
     * Withdraws a character from a guild. guildMemberCount is passed to the implementation
     * unchanged.
     */
    public static void withdrawGuildMember(final String characterId, final String guildId, final int guildMemberCount, final WithdrawUserListener withdrawUserListener) {
        Log.d(TAG, "'withdrawGuildMember' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (withdrawUserListener != null) {
                withdrawUserListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            WithdrawUserListener callback = new WithdrawUserListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'withdrawGuildMember' function end");
                    if (withdrawUserListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                withdrawUserListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            // GuildImpl takes guildId before characterId, the reverse of this method's own
            // parameter order. Matching the order here would send each id in the other's place.
            GuildImpl.getInstance().withdrawGuildMember(guildId, characterId, guildMemberCount, callback);
        }
    }

    public interface CheckGuildExistenceListener {
        /**
         * isGuild is false on the no-Activity path, which is the same value as a guild that does
         * not exist. Only the Result tells the two cases apart.
         */
        void onReceived(Result result, boolean isGuild);
    }

    /**
     * Asks GuildImpl.isGuild whether guildId names an existing guild. The answer arrives as the
     * isGuild flag.
     */
    public static void checkGuildExistence(final String guildId, final CheckGuildExistenceListener checkGuildExistenceListener) {
        Log.d(TAG, "'checkGuildExistence' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (checkGuildExistenceListener != null) {
                // A false answer here only means "no answer". Callers must check the Result before
                // treating the guild as missing.
                checkGuildExistenceListener.onReceived(new Result(196610, "Activity is null"), false);
            }
        } else {
            CheckGuildExistenceListener callback = new CheckGuildExistenceListener() {
                @Override
                public void onReceived(final Result result, final boolean isGuild) {
                    Log.d(TAG, "'checkGuildExistence' function end");
                    if (checkGuildExistenceListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkGuildExistenceListener.onReceived(result, isGuild);
                            }
                        });
                    }
                }
            };

            // The public name checkGuildExistence maps onto GuildImpl.isGuild; the arguments are
            // otherwise passed straight through.
            GuildImpl.getInstance().isGuild(guildId, callback);
        }
    }

    public interface CreateGuildListener {
        void onReceived(Result result);
    }

    /**
     * Creates a guild from a single ForumGuildParameter. Names, description, mark image and member
     * data all travel inside that one object.
     */
    public static void createGuild(final ForumGuildParameter guildParameter, final CreateGuildListener createGuildListener) {
        Log.d(TAG, "'createGuild' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (createGuildListener != null) {
                createGuildListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            CreateGuildListener callback = new CreateGuildListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'createGuild' function end");
                    if (createGuildListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createGuildListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            // Only a Result comes back, so any id assigned to the new guild is not delivered
            // through this listener.
            GuildImpl.getInstance().createGuild(guildParameter, callback);
        }
    }

    public interface UpdateGuildInfoListener {
        void onReceived(Result result);
    }

    /**
     * Updates a guild from guildParameter. Only a Result comes back, so the caller must keep its
     * own copy of the values it sent.
     */
    public static void updateGuild(final ForumGuildParameter guildParameter, final UpdateGuildInfoListener guildInfoListener) {
        Log.d(TAG, "'updateGuild' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (guildInfoListener != null) {
                guildInfoListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            UpdateGuildInfoListener callback = new UpdateGuildInfoListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'updateGuild' function end");
                    if (guildInfoListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                guildInfoListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            GuildImpl.getInstance().updateGuild(guildParameter, callback);
        }
    }

    public interface CloseGuildListener {
        void onReceived(Result result);
    }

    /**
     * Closes a guild on behalf of a character. Both ids are required by GuildImpl.closeGuild.
     */
    public static void closeGuild(final String characterId, final String guildId, final CloseGuildListener closeGuildListener) {
        Log.d(TAG, "'closeGuild' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (closeGuildListener != null) {
                closeGuildListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            CloseGuildListener callback = new CloseGuildListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'closeGuild' function end");
                    if (closeGuildListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeGuildListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            // As in withdrawGuildMember, guildId goes before characterId, the reverse of this
            // method's parameter order.
            GuildImpl.getInstance().closeGuild(guildId, characterId, callback);
        }
    }

    public interface UpdateGuildMemberListener {
        void onReceived(Result result);
    }

    public interface CreateGameCharacterListener {
        void onReceived(Result result);
    }

    /**
     * Creates a game character from characterParameter. The outcome is reported only through the
     * Result.
     */
    public static void createGameCharacter(final ForumCharacterParameter characterParameter, final CreateGameCharacterListener createGameCharacterListener) {
        Log.d(TAG, "'createGameCharacter' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (createGameCharacterListener != null) {
                createGameCharacterListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            CreateGameCharacterListener callback = new CreateGameCharacterListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'createGameCharacter' function end");
                    if (createGameCharacterListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createGameCharacterListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            // characterParameter is handed to GuildImpl unchanged.
            GuildImpl.getInstance().createGameCharacter(characterParameter, callback);
        }
    }

    public interface UpdateGameCharacterListener {
        void onReceived(Result result);
    }

    /**
     * Mirrors createGameCharacter but calls GuildImpl.updateGameCharacter. Only a Result is
     * returned.
     */
    public static void updateGameCharacter(final ForumCharacterParameter characterParameter, final UpdateGameCharacterListener updateGameCharacterListener) {
        Log.d(TAG, "'updateGameCharacter' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (updateGameCharacterListener != null) {
                updateGameCharacterListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            UpdateGameCharacterListener callback = new UpdateGameCharacterListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'updateGameCharacter' function end");
                    if (updateGameCharacterListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGameCharacterListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            GuildImpl.getInstance().updateGameCharacter(characterParameter, callback);
        }
    }

    public interface DeleteGameCharacterListener {
        void onReceived(Result result);
    }

    /**
     * Deletes the game character with this id. Nothing beyond the Result is reported back.
     */
    public static void deleteGameCharacter(final String characterId, final DeleteGameCharacterListener deleteGameCharacterListener) {
        Log.d(TAG, "'deleteGameCharacter' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (deleteGameCharacterListener != null) {
                deleteGameCharacterListener.onReceived(new Result(196610, "Activity is null"));
            }
        } else {
            DeleteGameCharacterListener callback = new DeleteGameCharacterListener() {
                @Override
                public void onReceived(final Result result) {
                    Log.d(TAG, "'deleteGameCharacter' function end");
                    if (deleteGameCharacterListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deleteGameCharacterListener.onReceived(result);
                            }
                        });
                    }
                }
            };

            // Unlike the create and update methods, only the id is sent here, not a full parameter
            // object.
            GuildImpl.getInstance().deleteGameCharacter(characterId, callback);
        }
    }

    public interface RequestGameCharacterListener {
        void onReceived(Result result, ForumCharacterParameter characterParameter);
    }

    /**
     * Looks up one game character by id and returns its data as a ForumCharacterParameter.
     */
    public static void requestGameCharacter(final String characterId, final RequestGameCharacterListener requestGameCharacterListener) {
        Log.d(TAG, "'requestGameCharacter' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (requestGameCharacterListener != null) {
                // A default ForumCharacterParameter stands in for the missing character, so the
                // listener never receives null on this path.
                requestGameCharacterListener.onReceived(new Result(196610, "Activity is null"), new ForumCharacterParameter());
            }
        } else {
            RequestGameCharacterListener callback = new RequestGameCharacterListener() {
                @Override
                public void onReceived(final Result result, final ForumCharacterParameter characterParameter) {
                    Log.d(TAG, "'requestGameCharacter' function end");
                    if (requestGameCharacterListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The character object from GuildImpl is forwarded as is,
                                // including any defaults GuildImpl chose.
                                requestGameCharacterListener.onReceived(result, characterParameter);
                            }
                        });
                    }
                }
            };

            GuildImpl.getInstance().requestGameCharacter(characterId, callback);
        }
    }

    public interface OfficialCafeIdListener {
        void onReceived(Result result, String officialCafeId);
    }

    /**
     * Requests a single string id from GuildImpl. Like requestGamePlayer, it takes no input
     * besides the listener.
     */
    public static void officialCafeId(final OfficialCafeIdListener officialCafeIdListener) {
        Log.d(TAG, "'officialCafeId' function start");
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (officialCafeIdListener != null) {
                // An empty string stands in for the id, so a listener can call String methods on
                // it without a null check, but it must check the Result to tell failure from an
                // empty id.
                officialCafeIdListener.onReceived(new Result(196610, "Activity is null"), "");
            }
        } else {
            OfficialCafeIdListener callback = new OfficialCafeIdListener() {
                @Override
                public void onReceived(final Result result, final String officialCafeId) {
                    Log.d(TAG, "'officialCafeId' function end");
                    if (officialCafeIdListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                officialCafeIdListener.onReceived(result, officialCafeId);
                            }
                        });
                    }
                }
            };

            // The id string reaches the caller unchanged through the wrapper above.
            GuildImpl.getInstance().officialCafeId(callback);
        }
    }
}
