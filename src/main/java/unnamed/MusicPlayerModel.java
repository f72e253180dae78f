/*
 * Controls playback on the device held in curPlayDin through C2C messages and TDAIAudio calls, and
 * reports each result to the caller's callback. Most requests are posted to a private worker
 * thread, so they run one at a time in call order. Play lists come from one of two sources. If the
 * current play id appears in the history list stored for the device, that list is used and
 * playback starts through playFromListAt. Otherwise two remote list requests are merged into the
 * cached playList, which playAtPosition then indexes. sendPlayModeCommand stores the mode that
 * sendDelayedPlayModeCommand later hands to PlayerService.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.device.QLog;
import com.tencent.device.appsdk.TDAIAudio;
import com.tencent.device.appsdk.TDC2CMsgManager;
import com.tencent.device.info.TXAIAudioPlayInfo;
import com.tencent.device.info.TXAIC2CMsg;
import com.tencent.device.info.TXAINewAudioPlayState;
import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.earphone.utils.HandlerUtils;
import com.tencent.iot.music.service.PlayerService;
import com.tencent.xiaowei.R;

import java.util.ArrayList;

/**
 * All shared state is looked up in CommonApplication maps keyed by curPlayDin, the same id passed
 * as deviceID to the C2C and audio calls. Results reach callbacks on the main thread.
 */
public class MusicPlayerModel {
   /**
    * Used to start PlayerService and to load string resources for keep results.
    */
   private Context context;

   /**
    * Caches the last list built by getPlayList. Writers hold its own lock while replacing it, and
    * copyPlayList reads it under the same lock.
    */
   private ArrayList<TXAIAudioPlayInfo> playList = new ArrayList<>();

   /**
    * Index into the history list, set by stepPlayPosInHistory and read when command 0 starts
    * playback.
    */
   private int playPosition = 0;
   /**
    * Last mode command stored by sendPlayModeCommand (8, 9 or 10). It starts at 10, so
    * sendDelayedPlayModeCommand sends 10 until another mode is chosen.
    */
   private int playMode = 10;

   private HandlerThread handlerThread;
   private Handler handler;

   private String tag = "MusicPlayerModel";

   public static boolean isActive = false;

   /**
    * Starts the worker thread at construction. Every Runnable posted to handler runs on its
    * looper, one after another.
    */
   public MusicPlayerModel(Context context) {
      this.context = context;
      handlerThread = new HandlerThread("MusicPlayerModel");
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());
   }

   /**
    * After this, handler is null. getVolume, setVolume, playAtPosition and sendPlayModeCommand
    * then return without calling back, and getPlayList reports -1.
    */
   public void release() {
      handlerThread.quit();
      handler.removeCallbacksAndMessages(null);
      handlerThread = null;
      handler = null;
   }

   /**
    * Returns null when no play info is stored for curPlayDin.
    */
   public TXAIAudioPlayInfo getCurrentPlayInfo() {
      return CommonApplication.audioPlayInfoMap.get(CommonApplication.curPlayDin);
   }

   public void setKeeped(boolean keep) {
      // Requires a current play info for curPlayDin; otherwise this throws NullPointerException.
      getCurrentPlayInfo().keeped = keep;
   }

   /**
    * Returns null when no play state is stored for curPlayDin. Callers such as getPlayList check
    * for this before sending requests.
    */
   public TXAINewAudioPlayState getPlayState() {
      return CommonApplication.audioPlayStateMap.get(CommonApplication.curPlayDin);
   }

   public int getCurrentVolume() {
      // Returns 0 when no entry is stored for curPlayDin.
      CountdownTimer audioDevice = CommonApplication.pendingDeviceMap.get(CommonApplication.curPlayDin);
      if (audioDevice != null) {
         return audioDevice.getElapsedSeconds();
      }
      return 0;
   }

   /**
    * Starts PlayerService with no extras, unlike sendPlayerCommand, which adds a "cmd" extra.
    */
   public void startPlayerService() {
      Intent intent = new Intent(context, PlayerService.class);
      context.startService(intent);
   }

   /**
    * Gives no return value. The volume arrives later through the receive listener, and callback
    * fires only when a Cur100VolMsg reply parses as an integer. The send result is ignored, so a
    * failed send produces no callback at all.
    */
   public void getVolume(final VolumeCallback callback) {
      if (handler == null) {
         return;
      }
      handler.post(new Runnable() {
         @Override
         public void run() {
            final TXAIC2CMsg getVolC2CMsg = new TXAIC2CMsg();

            getVolC2CMsg.businessName = "ai.internal.xiaowei.GetVolumeMsg";
            String str = "getVolume";
            getVolC2CMsg.msgBuf = str.getBytes();
            TDC2CMsgManager.sendC2CMsg(CommonApplication.curPlayDin, getVolC2CMsg, new TDC2CMsgManager.OnSendC2CMsgListener() {
               @Override
               public void onResult(long deviceID, int ret) {

               }
            });

            // The receive listener is registered again on every call and stays registered. It only
            // handles Cur100VolMsg replies from the curPlayDin device.
            TDC2CMsgManager.setOnReceiveC2CMsgListener(new TDC2CMsgManager.OnReceiveC2CMsgListener() {
               @Override
               public void onReceiveC2CMsg(long deviceID, TXAIC2CMsg mTXAIC2CMsg) {
                  if (deviceID == CommonApplication.curPlayDin && "ai.internal.xiaowei.Cur100VolMsg".equals(mTXAIC2CMsg.businessName)) {
                     try {
                        byte[] data = mTXAIC2CMsg.msgBuf;
                        // Reads the payload as decimal text, so the bytes of "35" give 35. A
                        // payload that isn't a number throws NumberFormatException, which the
                        // empty catch below swallows, so callback is never called.
                        final int getVal = Integer.valueOf(new String(data));
                        HandlerUtils.getMainHandler().post(new Runnable() {
                           @Override
                           public void run() {
                              if(callback != null) {
                                 callback.onVolumeChanged(getVal);
                              }
                           }
                        });
                     } catch (Exception e) {
                     }
                  }
               }
            });
         }
      });
   }

   /**
    * Sends the volume as decimal text, so 40 goes out as the bytes of "40". callback receives the
    * send result code through onPosition, on the main thread.
    */
   public void setVolume(final int volume, final PositionCallback callback) {
      if (handler == null) {
         return;
      }
      handler.post(new Runnable() {
         @Override
         public void run() {
            QLog.i(tag,2,"setMusicVolByCC 100vol : " + volume);

            TXAIC2CMsg sendC2Msg = new TXAIC2CMsg();
            sendC2Msg.businessName = "ai.internal.xiaowei.SetVolumeMsg";

            String str = String.valueOf(volume);
            sendC2Msg.msgBuf = str.getBytes();

            TDC2CMsgManager.sendC2CMsg(CommonApplication.curPlayDin, sendC2Msg, new TDC2CMsgManager.OnSendC2CMsgListener() {
               @Override
               public void onResult(long deviceID, int ret) {
                  HandlerUtils.getMainHandler().post(new Runnable() {
                     @Override
                     public void run() {
                        QLog.w(tag,2,"sendc2cmsg SetVolumeMsg errCode : " + ret);
                        if(callback != null) {
                           callback.onPosition(ret);
                        }
                     }
                  });
               }
            });
         }
      });
   }

   /**
    * Returns true when the current play id matches an entry of the history list for curPlayDin. If
    * a non-empty history list has no match, that list is removed from audioPlayInfoListMap, so
    * later calls find no history and take the remote path. With no current info, or a null or
    * empty history, it returns false and removes nothing.
    */
   private boolean isAppPush() {
      boolean isPush = false;
      if (getCurrentPlayInfo() == null) {
         return false;
      }
      //判断是否是APP推送的结果
      ArrayList<TXAIAudioPlayInfo> playList = getHistoryPlayList();
      if (playList != null && playList.size() > 0) {
         for (TXAIAudioPlayInfo info : playList) {
            if (isSamePlayId(info.playId, getCurrentPlayInfo().playId)) {
               isPush = true;
               break;
            }
         }

         if (!isPush) {
            CommonApplication.audioPlayInfoListMap.remove(CommonApplication.curPlayDin);
         }
      }
      QLog.i(tag, "isAppPush:" + isPush);
      return isPush;
   }

   /**
    * callback receives (error code, index of the current item, list). It gets (-1, -1, null) at
    * once, on the caller's thread, when the worker thread is gone or no play info or play state is
    * stored.
    */
   public void getPlayList(final AudioPlayListCallback callback) {
      if (handler == null || getCurrentPlayInfo() == null || getPlayState() == null) {
         if(callback != null){
            callback.onPlayList(-1, -1, null);
         }
         return;
      }
      QLog.i(tag,"getPlayList<<>>");
      handler.post(new Runnable() {
         @Override
         public void run() {
            // Here the match uses isSamePlayId, as isAppPush does.
            if (isAppPush()) {
               //app推送
               ArrayList<TXAIAudioPlayInfo> audioPlayList = getHistoryPlayList();
               // The first history entry that matches the current id gives the reported index. The
               // whole history list is copied into the cache and sent to the callback.
               for (int i = 0, size = audioPlayList.size(); i < size; i++) {
                  final int pos = i;
                  if (isSamePlayId(audioPlayList.get(pos).playId, getCurrentPlayInfo().playId)) {
                     synchronized (playList) {
                        playList.clear();
                        playList.addAll(audioPlayList);
                     }
                     // This is a separate list object, so the callback doesn't hold the list
                     // stored in audioPlayInfoListMap.
                     final ArrayList<TXAIAudioPlayInfo> result = new ArrayList<>(audioPlayList);
                     HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                           if(callback != null){
                              callback.onPlayList(0, pos, result);
                           }
                        }
                     });
                     return;
                  }
               }
               // Used only if no entry matches: the callback gets index -1 and a copy of the
               // current cache.
               final ArrayList<TXAIAudioPlayInfo> oldList = copyPlayList();
               HandlerUtils.getMainHandler().post(new Runnable() {
                  @Override
                  public void run() {
                     if(callback != null){
                        callback.onPlayList(0, -1, oldList);
                     }
                  }
               });
            } else {
               TDAIAudio.getPlayList(CommonApplication.curPlayDin, 1, getCurrentPlayInfo().playId, getPlayState(), false, new TDAIAudio.IGetPlayListCallback() {
                  @Override
                  public void onResult(int errCode, String s, TXAIAudioPlayInfo[] playInfos, boolean b) {
                     QLog.d(tag,2,"getPlayList PlayStateChanged errCode:" + errCode);
                     // A one-element array, so the nested anonymous callbacks can write the index
                     // even though the variable is final.
                     final int[] pos = {-1};
                     if (errCode == 0) {
                        if(playInfos != null && playInfos.length > 0) {
                           // The list is replaced once the second request answers. If that request
                           // fails, only the first request's items are listed.
                           TDAIAudio.getPlayList(CommonApplication.curPlayDin, 1, getCurrentPlayInfo().playId, getPlayState(), true, new TDAIAudio.IGetPlayListCallback() {
                              @Override
                              public void onResult(int errCode, String s, TXAIAudioPlayInfo[] audioPlayInfos, boolean b) {
                                 // The merged list puts the second request's items first, then the
                                 // first request's items. An index found among the first request's
                                 // items is shifted by preSize. For example, with errCode 0, three
                                 // items from the second request and five from the first, and the
                                 // current id at the first request's index 1, the reported index
                                 // is 1 + 3 = 4 and the list holds 8 items.
                                 int preSize = 0;
                                 final ArrayList<TXAIAudioPlayInfo> newList = new ArrayList<>();
                                 if (audioPlayInfos != null) {
                                    preSize = audioPlayInfos.length;
                                 }
                                 if (errCode == 0 && preSize > 0) {
                                    for (int i = 0; i < preSize; i++) {
                                       if (pos[0] == -1 && isSamePlayId(audioPlayInfos[i].playId, getCurrentPlayInfo().playId)) {
                                          pos[0] = i;
                                       }
                                       newList.add(audioPlayInfos[i]);
                                    }
                                 }
                                 for (int i = 0; i < playInfos.length; i++) {
                                    if (pos[0] == -1 && isSamePlayId(playInfos[i].playId, getCurrentPlayInfo().playId)) {
                                       pos[0] = i + preSize;
                                    }
                                    newList.add(playInfos[i]);
                                 }
                                 // Replaces the cache under its lock. The callback gets newList
                                 // itself, not the cache.
                                 synchronized (playList) {
                                    playList.clear();
                                    playList.addAll(newList);
                                 }
                                 HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                       if(callback != null) {
                                          callback.onPlayList(0, pos[0], newList);
                                       }
                                    }
                                 });
                              }
                           });
                        } else{
                           // -2 marks a first request that succeeded but returned no items. The
                           // callback then gets a copy of the existing cache.
                           pos[0] = -2;
                           final ArrayList<TXAIAudioPlayInfo> oldList = copyPlayList();
                           HandlerUtils.getMainHandler().post(new Runnable() {
                              @Override
                              public void run() {
                                 if(callback != null) {
                                    callback.onPlayList(0, pos[0], oldList);
                                 }
                              }
                           });
                        }
                     } else {
                        // A failed first request passes its error code, index -1 and a copy of the
                        // existing cache.
                        final ArrayList<TXAIAudioPlayInfo> oldList = copyPlayList();
                        HandlerUtils.getMainHandler().post(new Runnable() {
                           @Override
                           public void run() {
                              if(callback != null) {
                                 callback.onPlayList(errCode, pos[0], oldList);
                              }
                           }
                        });
                     }
                  }
               });
            }
         }
      });
   }

   /**
    * On the app-push path, position is handed to playFromListAt, which rotates the history to
    * start there. Otherwise position indexes the cached playList from the last getPlayList.
    * callback receives the play result code and the item that was played.
    */
   public void playAtPosition(final int position, final PlayInfoCallback callback) {
      if (handler == null) {
         return;
      }
      QLog.i(tag,"playAtListPostion pos: " + position);
      handler.post(new Runnable() {
         @Override
         public void run() {
            if (isAppPush()) {
               //app推送
               playFromListAt(position, callback);
            } else {
               // Position beyond the cache reports -1 with null info. For example, a cache of 3
               // items and position 3 gives 3 < 4, so this branch is taken.
               if (playList.size() < position + 1) {
                  HandlerUtils.getMainHandler().post(new Runnable() {
                     @Override
                     public void run() {
                        if(callback != null) {
                           callback.onPlayInfo(-1, null);
                        }
                     }
                  });
                  return;
               }
               final TXAIAudioPlayInfo info = playList.get(position);
               TDAIAudio.play(CommonApplication.curPlayDin, 1, 1, info, getPlayState(), new TDAIAudio.IPlayCallback() {
                  @Override
                  public void onResult(int errCode, String s) {
                     HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                           if(callback != null) {
                              callback.onPlayInfo(errCode, info);
                           }
                        }
                     });
                  }
               });
            }
         }
      });
   }

   /**
    * Sends command 5 to keep and 6 to undo it. It isn't posted to the worker thread, so it still
    * works after release. When CommonPresenter refuses music control for curPlayDin, it returns
    * without calling back.
    */
   public void setKeep(final boolean keep, final QueryResultCallback callback) {
      final int keepCmd = keep ? 5 : 6;
      if (!CommonPresenter.getInstance().checkMusicControlAllowed(CommonApplication.curPlayDin)) {
         return;
      }
      TDAIAudio.sendCommonControlCmd(CommonApplication.curPlayDin, keepCmd, getPlayState(), new TDAIAudio.ISendCommonContrlCmdCallback() {
         @Override
         public void onResult(int errCode, String s) {
            String keepResultMsg;
            if (errCode == 0) {
               keepResultMsg = keep ? "已收藏" : "已取消收藏";
            } else if (errCode == 1010) {
               // Error code 1010 takes its message from a string resource. Every other nonzero
               // code gets the generic failure text for keep or undo.
               keepResultMsg = context.getString(R.string.no_vip_no_keep);
            } else {
               keepResultMsg = keep ? "收藏失败" : "取消收藏失败";
            }
            HandlerUtils.getMainHandler().post(new Runnable() {
               @Override
               public void run() {
                  if(callback != null) {
                     callback.onQueryResult(errCode, keep, keepResultMsg);
                  }
               }
            });
         }
      });
   }

   /**
    * Hands cmd to PlayerService as the "cmd" extra. It runs on the caller's thread, not the worker
    * thread.
    */
   public void sendPlayerCommand(int cmd) {
      Intent intent = new Intent(context, PlayerService.class);
      intent.putExtra("cmd", cmd);
      context.startService(intent);
   }


   /**
    * The switch runs on the worker thread, and modeCallback is posted only after it, so position
    * and state changes are already applied. For command 0, infoCallback arrives separately, once
    * the play request answers.
    */
   public void sendPlayModeCommand(final int cmd, final PlayModeCallback modeCallback, final PlayInfoCallback infoCallback) {
      if (handler == null) {
         return;
      }
      QLog.i(tag,"sendPlayCmdInHistoryButNotPlayYet");
      handler.post(new Runnable() {
         @Override
         public void run() {
            TXAINewAudioPlayState playState = getPlayState();

            // Command 0 replays the history from the current entry, 3 and 4 only move the current
            // entry forward or back, and 8, 9 and 10 store playMode and set playState 0, 1 or 2.
            // Commands 8 to 10 set playState only when one is stored. modeCallback gets cmd for every value,
            // known or not.
            switch (cmd) {
               case 0:
                  // A step of 0 finds the current entry again and sets playPosition to its index.
                  // If the entry isn't found, playPosition keeps its previous value.
                  stepPlayPosInHistory(0);
                  playFromListAt(playPosition, infoCallback);
                  break;
               case 3:
                  stepPlayPosInHistory(1);
                  break;
               case 4:
                  stepPlayPosInHistory(-1);
                  break;
               case 8:
                  // Only stored here. It reaches the player when sendDelayedPlayModeCommand is
                  // called.
                  playMode = cmd;
                  if (playState != null) playState.playState = 0;
                  break;
               case 9:
                  playMode = cmd;
                  if (playState != null) playState.playState = 1;
                  break;
               case 10:
                  playMode = cmd;
                  if (playState != null) playState.playState = 2;
                  break;
               default:
                  break;
            }
            HandlerUtils.getMainHandler().post(new Runnable() {
               @Override
               public void run() {
                  if(modeCallback != null) {
                     modeCallback.onPlayMode(cmd);
                  }
               }
            });
         }
      });
   }

   /**
    * Sends the last stored mode to PlayerService through sendPlayerCommand.
    */
   public void sendDelayedPlayModeCommand() {
      QLog.i(tag,"sendDelayedPlayModeCmdInHistoryNotPlayYet");
      sendPlayerCommand(playMode);
   }

   /**
    * Plays the whole history list rotated to start at position. For example, with 4 entries and
    * position 2, the ids are sent in the order 2, 3, 0, 1. With no history list, nothing is sent
    * and callback is never called. An empty list sends no ids and a blank play info.
    */
   private void playFromListAt(int position, final PlayInfoCallback callback) {
      ArrayList<TXAIAudioPlayInfo> playInfoList = getHistoryPlayList();
      ArrayList<String> playIdList = new ArrayList<>();
      if (playInfoList != null) {
         int size = playInfoList.size();
         for (int i = 0; i < size; i++) {
            int pos = position + i;
            if (pos >= size) {
               pos = pos - size;
            }
            // Wraps the index once, then clamps it into range, so an out-of-range position can't
            // throw here.
            playIdList.add(playInfoList.get(Math.max(Math.min(pos, size - 1), 0)).playId);
         }
         // 以起播位置的歌曲作为起播歌曲，callback 收到的也是它
         final TXAIAudioPlayInfo playInfo = size == 0 ? new TXAIAudioPlayInfo() : playInfoList.get(Math.max(Math.min(position, size - 1), 0));
         // A fresh play state copies only the app id and name from the stored state. When no state
         // is stored, it falls back to the fixed defaults.
         TXAINewAudioPlayState playState = new TXAINewAudioPlayState();
         playState.appID = getPlayState() != null ? getPlayState().appID : "YOUR_MUSIC_APP_ID";
         playState.appName = getPlayState() != null ? getPlayState().appName : "音乐";

         TDAIAudio.play(CommonApplication.curPlayDin, playIdList, 3, 0, playInfo, playState, new TDAIAudio.IPlayCallback() {
            @Override
            public void onResult(int errCode, String s) {
               HandlerUtils.getMainHandler().post(new Runnable() {
                  @Override
                  public void run() {
                     if(callback != null) {
                        callback.onPlayInfo(errCode, playInfo);
                     }
                  }
               });
            }
         });
      }
   }

   /**
    * Finds the current entry in the history list and moves by stepLength with wraparound. The
    * result is stored in playPosition, and that entry becomes the current play info. With 5
    * entries, current index 4 and a step of 1, 5 wraps to 0. Current index 0 with a step of -1
    * gives -1, which wraps to 4. Nothing changes when the current info, its id or the history list
    * is missing, or when no entry matches.
    */
   private void stepPlayPosInHistory(int stepLength) {
      final TXAIAudioPlayInfo currentPlayInfo = getCurrentPlayInfo();
      ArrayList<TXAIAudioPlayInfo> historyPlayList = getHistoryPlayList();
      if (currentPlayInfo != null && !TextUtils.isEmpty(currentPlayInfo.playId) && historyPlayList != null && historyPlayList.size() > 0) {
         final int size = historyPlayList.size();
         for (int i = 0; i < size; i++) {
            final int pos = i;
            TXAIAudioPlayInfo info = historyPlayList.get(i);
            if (isSamePlayId(currentPlayInfo.playId, info.playId)) {
               playPosition = pos + stepLength;
               playPosition = playPosition >= size ? playPosition - size : playPosition;
               playPosition = playPosition < 0 ? playPosition + size : playPosition;
               // The final clamp keeps the index in range even for steps larger than the list,
               // where a single wrap isn't enough.
               playPosition = Math.max(0, Math.min(playPosition, size - 1));
               QLog.i(tag,"stepPlayPosInHistoryPlayList find pos: " + pos + ", stepLength: " + stepLength + ", new Position: " + playPosition);
               final TXAIAudioPlayInfo playInfo = historyPlayList.get(playPosition);
               // Replacing the current play info means later isAppPush and getPlayList calls match
               // against this new entry.
               CommonApplication.audioPlayInfoMap.put(CommonApplication.curPlayDin, playInfo);
               return;
            }
         }
      }
   }

   private ArrayList<TXAIAudioPlayInfo> getHistoryPlayList() {
      return CommonApplication.audioPlayInfoListMap.get(CommonApplication.curPlayDin);
   }

   /**
    * Takes a snapshot under the lock, so callbacks on the main thread don't see later replacements
    * of the cache.
    */
   private ArrayList<TXAIAudioPlayInfo> copyPlayList() {
      synchronized (playList) {
         return new ArrayList<>(playList);
      }
   }

   // Ids made of three '&'-separated parts match when every part of the first occurs in the second.
   private boolean isSamePlayId(String playId1, String playId2) {
      // Parts are matched in any order, so "a&b&c" and "c&a&b" match, while "a&b&c" and "a&b&d"
      // match only two parts and return false. Ids that don't split into exactly three parts on
      // both sides need full string equality. Empty or null ids never match.
      if (TextUtils.isEmpty(playId1) || TextUtils.isEmpty(playId2)) {
         return false;
      }
      String[] id1 = playId1.split("&");
      String[] id2 = playId2.split("&");
      if (id1.length == 3 && id2.length == 3) {
         int equalsCnt = 0;
         for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
               if (id1[i].equals(id2[j])) {
                  equalsCnt += 1;
                  break;
               }
            }
         }
         if (equalsCnt == 3) {
            return true;
         }
      } else if (playId1.equals(playId2)) {
         return true;
      }
      return false;
   }
}
