/*
 * Checks single words and friend nicknames against a pool of allowed characters read from the
 * asset legalword.txt. Text is illegal when it is empty, longer than a limit (six by default), or
 * holds any character missing from that pool. Every check runs on one background thread, which
 * loads the pool the first time it is needed and caches it in legalWords. Results from that thread
 * are posted back to the main looper through mainHandler, as either a boolean or the input split
 * into illegal and legal lists.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.device.info.TXNewAIAudioFriendInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* 合法词过滤 */
public class LegalWordFilter {
    private static volatile LegalWordFilter instance;
    /**
     * Holds every allowed character and stays empty until the first load. A load with a null
     * context stores null, which TextUtils.isEmpty also counts as empty, so the next check tries
     * the load again.
     */
    private String legalWords = "";
    private ExecutorService executor;
    private Handler mainHandler;

    private LegalWordFilter() {
        // One worker thread runs the tasks in the order they were submitted, so loading legalWords
        // and the checks that read it do not overlap.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

    }

    public static LegalWordFilter getInstance() {
        if (instance == null) {
            synchronized (LegalWordFilter.class) {
                if (instance == null) {
                    instance = new LegalWordFilter();
                }
            }
        }
        return instance;
    }

    public void checkWord(final Context context, final String word, @NonNull final WordCheckCallback callback) {
        checkWordWithLimit(context, word, 6, callback);
    }

    public void checkWordWithLimit(final Context context, final String word, final int maxLength, @NonNull final WordCheckCallback callback) {
        // An empty or null word is rejected at once, and this callback runs on the caller's thread
        // rather than through mainHandler.
        if (TextUtils.isEmpty(word)) {
            callback.onResult(false);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The first check to find the pool empty loads it before verifying; later checks
                // take the else branch and reuse the cached pool.
                if (TextUtils.isEmpty(legalWords)) {
                    legalWords = loadLegalWords(context, "legalword.txt");
                    verifyWord(word, maxLength, callback);
                } else {
                    verifyWord(word, maxLength, callback);
                }

            }
        });
    }

    public void filterNicks(final Context context, ArrayList<TXNewAIAudioFriendInfo> nicknames,
                            @NonNull final NickListCallback callback) {
        filterNicksWithLimit(context, nicknames, 6, callback);
    }

    public void filterNicksWithLimit(final Context context, final ArrayList<TXNewAIAudioFriendInfo> friends,
                                     final int limit, @NonNull final NickListCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TXNewAIAudioFriendInfo> illegalNickList = new ArrayList<>();
                final ArrayList<TXNewAIAudioFriendInfo> legalNickList = new ArrayList<>();
                // A null list still gets a callback, with both lists empty.
                if (friends == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(illegalNickList, legalNickList);
                        }
                    });
                    return;
                }
                // Every friend starts in the legal list and is removed once found illegal, so the
                // legal list keeps the input order.
                legalNickList.addAll(friends);
                for (TXNewAIAudioFriendInfo friend : friends) {
                    if (friend.nickName == null) {
                        illegalNickList.add(friend);
                        legalNickList.remove(friend);
                        continue;
                    }
                    String nick = new String(friend.nickName);

                    QLog.e("LegalWordModel", "filterIllegalNickList nick: " + nick);

                    // With limit 6, a seven-character nick goes straight to the illegal list and
                    // the character pool is never consulted.
                    if (TextUtils.isEmpty(nick)  || nick.length() > limit) {
                        illegalNickList.add(friend);
                        legalNickList.remove(friend);
                        continue;
                    }

                    // On first use the pool is loaded before this nick is tested; the continue
                    // only moves to the next friend, as the else branch would.
                    if (TextUtils.isEmpty(legalWords)) {
                        legalWords = loadLegalWords(context, "legalword.txt");
                        if (!containsOnlyLegalChars(nick)) {
                            illegalNickList.add(friend);
                            legalNickList.remove(friend);

                        }
                        continue;
                    } else {
                        if (!containsOnlyLegalChars(nick)) {
                            illegalNickList.add(friend);
                            legalNickList.remove(friend);
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(illegalNickList, legalNickList);
                    }
                });
            }
        });
    }

    /**
     * Returns true only when each char of csq occurs somewhere in legalWords, and returns false
     * for every nick while the pool is empty. Matching works on UTF-16 chars, so a character
     * outside the Basic Multilingual Plane passes only if both of its surrogate halves are in the
     * pool.
     */
    private boolean containsOnlyLegalChars(String csq) {
        if (TextUtils.isEmpty(legalWords)) {
            return false;
        }
        char[] csqSeq = csq.toCharArray();
        for (int i = 0; i < csqSeq.length; i++) {
            char target = csqSeq[i];
            if (legalWords.indexOf(target) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Receives true only when the word is non-empty, within the length limit and made only of
     * pooled characters.
     */
    public interface WordCheckCallback {
        void onResult(boolean legal);
    }

    /**
     * Receives new lists built for each call: friends that failed a check and friends that passed.
     */
    public interface NickListCallback {
        void onResult(ArrayList<TXNewAIAudioFriendInfo> illegalNickList, ArrayList<TXNewAIAudioFriendInfo> legalNickList);
    }

    /**
     * Applies the length limit and the character test, then posts the result to the main thread.
     * With maxLength 6 and a pool of "abc", "cab" gives true, "abd" gives false at 'd', and
     * "abcabca" (seven chars) gives false before any lookup is made.
     */
    private void verifyWord(final String word, final int maxLength, final WordCheckCallback callback) {
        if (TextUtils.isEmpty(legalWords) || word.length() > maxLength) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false);
                }
            });

            return;
        }
        char[] targets = word.toCharArray();
        for (int i = 0; i < targets.length; i++) {
            char target = targets[i];
            if (legalWords.indexOf(target) < 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false);
                    }
                });
                return;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(true);
            }
        });
    }

    // 根据文件名，读取本地文件的内容为字符串
    private String loadLegalWords(Context context, String filename) {
        // With no context nothing is read and null is returned.
        if (context == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(context.getApplicationContext()
                    .getResources().getAssets().open(filename)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined with no separator, so the result is only a pool of characters
                // and line breaks never count as legal.
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            // After an IO error, whatever was appended so far is returned; a missing asset yields
            // an empty pool, and later checks try the load again.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
