/*
 * Stand-in for the app's "native-lib" (no such library is in the tree). Every `native String`
 * method of the app answers here with a value for THIS machine's data stand-in, never a real
 * endpoint or secret:
 *   - a base URL: the setting `cricket.data.url` (Java system property, else the environment
 *     variable CRICKET_DATA_URL, else http://127.0.0.1:8089/) plus a folder of the stand-in;
 *   - a path: a path of the data stand-in, appended by the caller to one of those base URLs;
 *   - a token signing key: the setting `cricket.token.secret` (property, else CRICKET_TOKEN_SECRET,
 *     else a fixed local key).
 * The answer is Base64 text, the form the callers hand to StaticHelper.decode.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char LOCAL_KEY[] = "local-stand-in-token-key-for-127.0.0.1";

/* The setting: system property `prop`, else environment variable `env`, else `fallback`. */
static void setting(JNIEnv *jenv, const char *prop, const char *env, const char *fallback, char *out, size_t size) {
    const char *value = NULL;
    jstring result = NULL;
    jclass system = (*jenv)->FindClass(jenv, "java/lang/System");
    if (system != NULL) {
        jmethodID get = (*jenv)->GetStaticMethodID(jenv, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring name = (*jenv)->NewStringUTF(jenv, prop);
        result = (jstring) (*jenv)->CallStaticObjectMethod(jenv, system, get, name);
        if ((*jenv)->ExceptionCheck(jenv)) {
            (*jenv)->ExceptionClear(jenv);
            result = NULL;
        }
    }
    if (result != NULL) value = (*jenv)->GetStringUTFChars(jenv, result, NULL);
    if (value == NULL || value[0] == '\0') {
        if (result != NULL && value != NULL) (*jenv)->ReleaseStringUTFChars(jenv, result, value);
        result = NULL;
        value = getenv(env);
    }
    if (value == NULL || value[0] == '\0') value = fallback;
    strncpy(out, value, size - 1);
    out[size - 1] = '\0';
    if (result != NULL) (*jenv)->ReleaseStringUTFChars(jenv, result, value);
}

static jstring base64(JNIEnv *jenv, const char *text) {
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t len = strlen(text), o = 0;
    char *out = malloc(4 * ((len + 2) / 3) + 1);
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = (unsigned char) text[i] << 16;
        if (i + 1 < len) v |= (unsigned char) text[i + 1] << 8;
        if (i + 2 < len) v |= (unsigned char) text[i + 2];
        out[o++] = table[(v >> 18) & 63];
        out[o++] = table[(v >> 12) & 63];
        out[o++] = i + 1 < len ? table[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < len ? table[v & 63] : '=';
    }
    out[o] = '\0';
    jstring s = (*jenv)->NewStringUTF(jenv, out);
    free(out);
    return s;
}

/* kind 'U': data stand-in URL + folder; 'P': path; 'S': token signing key; 'R': path, not encoded. */
static jstring answer(JNIEnv *jenv, char kind, const char *text) {
    char value[1024], base[768];
    if (kind == 'R') return (*jenv)->NewStringUTF(jenv, text);
    if (kind == 'S') {
        setting(jenv, "cricket.token.secret", "CRICKET_TOKEN_SECRET", LOCAL_KEY, value, sizeof value);
        return base64(jenv, value);
    }
    if (kind == 'U') {
        setting(jenv, "cricket.data.url", "CRICKET_DATA_URL", "http://127.0.0.1:8089/", base, sizeof base);
        size_t n = strlen(base);
        if (n == 0 || base[n - 1] != '/') strcat(base, "/");
        strcpy(value, base);
        strncat(value, text, sizeof value - strlen(value) - 1);
        return base64(jenv, value);
    }
    return base64(jenv, text);
}

#define ANSWER(name, kind, text) \
    JNIEXPORT jstring JNICALL Java_one_cricket_app_##name(JNIEnv *jenv, jobject self) { return answer(jenv, kind, text); }

/* MyApplication: base URLs, mapping lists, image buckets, token keys */
ANSWER(MyApplication_a, 'U', "")
ANSWER(MyApplication_s, 'U', "")
ANSWER(MyApplication_t, 'U', "api/")
ANSWER(MyApplication_w, 'U', "api2/")
ANSWER(MyApplication_v, 'U', "news/")
ANSWER(MyApplication_u, 'U', "content/")
ANSWER(MyApplication_i, 'U', "cdn")
ANSWER(MyApplication_bTeams, 'U', "img/")
ANSWER(MyApplication_b, 'U', "img/")
ANSWER(MyApplication_k, 'P', "players")
ANSWER(MyApplication_c, 'P', "teams/")
ANSWER(MyApplication_d, 'P', "series/")
ANSWER(MyApplication_e, 'P', "players/")
ANSWER(MyApplication_f, 'P', "venues/")
ANSWER(MyApplication_g, 'P', "umpires/")
ANSWER(MyApplication_h, 'S', "")
ANSWER(MyApplication_r, 'S', "")

/* the floating score and the ad servers */
ANSWER(FloatingScoreService_a, 'P', "live/")
ANSWER(ads_AppOpenAdLoader_a, 'U', "ads/appopen")
ANSWER(ads_BannerAdLoader_a, 'U', "ads/banner")
ANSWER(ads_InterstitialAdLoader_a, 'U', "ads/interstitial")

/* start, home and its tabs */
ANSWER(favorites_FavoriteTeamActivity_a, 'P', "favorites/teams")
ANSWER(home_HomeFragment_a, 'P', "home/live")
ANSWER(home_HomeFragment_b, 'P', "home/global")
ANSWER(home_HomeFragment_c, 'P', "home/news?page=%d&size=%d")
ANSWER(home_NewHomeFragment_a, 'P', "home/feed")
ANSWER(home_RecentMatchesTabFragment_a, 'P', "matches/recent")
ANSWER(home_UpcomingMatchesTabFragment_a, 'P', "matches/upcoming")

/* series home */
ANSWER(dynamic_DynamicSeriesNewFragment_a, 'P', "dynamic/series")
ANSWER(dynamic_DynamicSeriesNewFragment_b, 'P', "dynamic/matches")
ANSWER(dynamic_DynamicSeriesNewFragment_c, 'P', "dynamic/playerstats")
ANSWER(dynamic_DynamicSeriesNewFragment_d, 'P', "dynamic/pointstable")
ANSWER(dynamic_DynamicSeriesNewFragment_g, 'P', "series-matches/")
ANSWER(dynamic_DynamicSeriesNewFragment_h, 'P', "news/series/")

/* live match */
ANSWER(live_LiveMatchFragment3_a, 'P', "live/match")
ANSWER(live_MatchInfoFragment2_a, 'P', "match-news")
ANSWER(live_MatchInfoFragment2_b, 'P', "squads")
ANSWER(live_MatchInfoFragment2_c, 'P', "match-players")
ANSWER(live_NewLiveMatchActivity_b, 'P', "live/vote")
ANSWER(live_NewLiveMatchActivity_c, 'P', "live/info/")
ANSWER(live_NewLiveMatchActivity_d, 'P', "live/score/")
ANSWER(live_PreLiveMatchFragment_c, 'P', "prelive-news")
ANSWER(live_PreLiveMatchFragment_d, 'P', "prelive/get")
ANSWER(live_PreLiveMatchFragment_e, 'P', "prelive/post")
ANSWER(live_ScoreCardFragment2_c, 'R', "scorecard")
ANSWER(live_ScoreCardFragment3_a, 'P', "scorecard/")

/* other screens */
ANSWER(fixtures_FixtureFragment_a, 'P', "fixtures")
ANSWER(fixtures_TeamMatchesActivity_a, 'P', "fixtures/team")
ANSWER(news_NewsDetailsActivity_a, 'P', "news/details")
ANSWER(news_NewsUpdatedFragment_a, 'P', "news")
ANSWER(news_NewsUpdatedFragment_b, 'P', "updates")
ANSWER(news_NewsUpdatedFragment_c, 'P', "feed?page=%d&size=%d")
ANSWER(player_PlayerProfileActivity_a, 'P', "player/info")
ANSWER(player_PlayerProfileActivity_b, 'P', "player/stats")
ANSWER(rankings_PlayerRankingsFragment_a, 'P', "rankings/players")
ANSWER(rankings_TeamRankingsFragment_b, 'P', "rankings/teams")
ANSWER(series_PointsTableFragment_a, 'P', "series/pointstable")
ANSWER(series_SeriesMatchesFragment_h, 'P', "series/matches")
ANSWER(series_SquadsFragment_a, 'P', "series/squads")
ANSWER(stats_StatsFragment_a, 'P', "stats")
