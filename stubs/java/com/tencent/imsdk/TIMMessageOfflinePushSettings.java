// Stand-in for the IM SDK (TIM), written from the app's calls: keeps state in memory.
package com.tencent.imsdk;

import android.net.Uri;

public class TIMMessageOfflinePushSettings {
    public enum NotifyMode {
        Normal, Custom
    }

    private String descr = "";
    private byte[] ext = new byte[0];
    private AndroidSettings androidSettings;
    private IOSSettings iosSettings;

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext == null ? new byte[0] : ext;
    }

    public AndroidSettings getAndroidSettings() {
        return androidSettings;
    }

    public void setAndroidSettings(AndroidSettings androidSettings) {
        this.androidSettings = androidSettings;
    }

    public IOSSettings getIosSettings() {
        return iosSettings;
    }

    public void setIosSettings(IOSSettings iosSettings) {
        this.iosSettings = iosSettings;
    }

    public static class AndroidSettings {
        private String title = "";
        private NotifyMode notifyMode = NotifyMode.Normal;
        private Uri sound = Uri.EMPTY;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public NotifyMode getNotifyMode() {
            return notifyMode;
        }

        public void setNotifyMode(NotifyMode notifyMode) {
            this.notifyMode = notifyMode;
        }

        public Uri getSound() {
            return sound;
        }

        public void setSound(Uri sound) {
            this.sound = sound;
        }
    }

    public static class IOSSettings {
        private boolean badgeEnabled;
        private String sound = "";

        public boolean isBadgeEnabled() {
            return badgeEnabled;
        }

        public void setBadgeEnabled(boolean badgeEnabled) {
            this.badgeEnabled = badgeEnabled;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }
    }
}
