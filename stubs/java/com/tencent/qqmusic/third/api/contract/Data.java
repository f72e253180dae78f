// Stand-in for the QQ Music third-party API's data classes (outside SDK): the song the app reads
// from the current-song JSON.
package com.tencent.qqmusic.third.api.contract;

public class Data {

    public static class Song {
        private String id;
        private String mid;
        private String title;

        public String getId() {
            return id;
        }

        public String getMid() {
            return mid;
        }

        public String getTitle() {
            return title;
        }
    }
}
