/*
 * Read-only holder whose fields have no setters, so its values come only from deserialization. A
 * JSON key missing from the input leaves its field at 0 or null.
 */
package com.tencent.iot.model.entity;

import java.util.List;

/**
 * 隐私政策更新数据（Gson 解析）：更新版本号、更新说明，以及可点击替换的文字和链接。
 */
public class UpdatePrivateData {
    private int updateCode;
    private List<String> updateTips;
    private List<ReplaceBean> replace;

    public int getUpdateCode() {
        return updateCode;
    }

    public List<String> getUpdateTips() {
        return updateTips;
    }

    public List<ReplaceBean> getReplace() {
        return replace;
    }

    public static class ReplaceBean {
        private String content;
        /**
         * The field name is also the JSON key matched during deserialization.
         */
        private String link_url;

        public String getContent() {
            return content;
        }

        public String getLink_url() {
            return link_url;
        }
    }
}
