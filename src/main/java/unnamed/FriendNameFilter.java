/*
 * Filters a friend list down to the entries whose nickname is known, either from a remembered set
 * of nicknames or from a second list passed in. updateNickNames refills the remembered set, and
 * pruneFriends reads it later inside a TaskRunner task. The set a prune sees is therefore whatever
 * was stored before that task runs. Names are compared as strings built from the nickName bytes
 * with the platform default charset.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.tencent.device.info.TXNewAIAudioFriendInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class FriendNameFilter {
    private static volatile FriendNameFilter instance;
    private FriendNameFilter(){

    }

    public static FriendNameFilter getInstance(){
        if(instance == null){
            synchronized (FriendNameFilter.class){
                if(instance == null){
                    instance = new FriendNameFilter();
                }
            }
        }
        return instance;
    }

    public interface FilteredFriendsCallback{
        void onFiltered(ArrayList<TXNewAIAudioFriendInfo> list);
    }

    /**
     * Public and mutable; updateNickNames clears and refills this same object rather than
     * replacing it.
     */
    public HashSet<String> nickNames = new HashSet<String>();

    /**
     * A null list keeps the previous names, and entries with a null nickName are skipped.
     */
    public void updateNickNames(ArrayList<TXNewAIAudioFriendInfo> list){
        if(list == null){
            return;
        }
        nickNames.clear();
        for(TXNewAIAudioFriendInfo friendInfo: list){
            if(friendInfo.nickName != null){
                String nickName = new String(friendInfo.nickName);
                nickNames.add(nickName);
            }
        }
    }

    /**
     * The callback is called from inside the task handed to TaskRunner, not posted to the main
     * thread. A null or empty friendList yields an empty list.
     */
    public void pruneFriends(final ArrayList<TXNewAIAudioFriendInfo> friendList, final ArrayList<TXNewAIAudioFriendInfo> friendShipList, @NonNull final FilteredFriendsCallback callback){
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<TXNewAIAudioFriendInfo> modifiedFrienships = new ArrayList<TXNewAIAudioFriendInfo>();
                if(friendList != null && friendList.size() > 0) {
                    modifiedFrienships.addAll(friendList);

                    // Only equal nick names compare as 0, so the set drops duplicate names
                    TreeSet<TXNewAIAudioFriendInfo> sortedFriendships = new TreeSet<TXNewAIAudioFriendInfo>(new Comparator<TXNewAIAudioFriendInfo>() {
                        @Override
                        public int compare(TXNewAIAudioFriendInfo f1, TXNewAIAudioFriendInfo f2) {
                            return compareByNickName(f1, f2);
                        }

                        public int compareByNickName(TXNewAIAudioFriendInfo f1, TXNewAIAudioFriendInfo f2) {
                            if (f1.nickName == null) {
                                return -1;
                            } else if (f2.nickName == null) {
                                return 1;
                            } else {
                                String f1Name = new String(f1.nickName);
                                String f2Name = new String(f2.nickName);
                                if (f1Name.equals(f2Name)) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        }
                    });
                    sortedFriendships.addAll(friendList);

                    // Names from friendShipList, the second source of accepted names.
                    HashSet<String> localFriends = new HashSet<String>();
                    if (friendShipList != null) {
                        for (TXNewAIAudioFriendInfo localFriend : friendShipList) {
                            String friendName = new String(localFriend.nickName);
                            localFriends.add(friendName);
                        }
                    }

                    // Example: nickNames {A}, friendShipList names {B}, friendList names A, B, C.
                    // C is removed, and the callback gets A, B in their original order.
                    Iterator<TXNewAIAudioFriendInfo> iterator = friendList.iterator();
                    while (iterator.hasNext()) {
                        TXNewAIAudioFriendInfo friendInfo = iterator.next();
                        // Entries without a nickname are always kept.
                        if(friendInfo.nickName == null){
                            continue;
                        }
                        String friendName = new String(friendInfo.nickName);
                        if (!nickNames.contains(friendName) && !localFriends.contains(friendName)) {
                            // Removes the first equal element from the copy, leaving the caller's
                            // friendList untouched and the loop's iterator valid.
                            modifiedFrienships.remove(friendInfo);
                        }
                    }
                }
                callback.onFiltered(modifiedFrienships);
            }
        });
    }
}
