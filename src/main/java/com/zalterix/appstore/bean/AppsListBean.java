/*
 * Holds the store's app-list reply: a msgcode flag and the listed apps. The field names match the
 * JSON keys that the test store writes (see Store.app). There are no setters, so values only
 * arrive from outside the class.
 */
package com.zalterix.appstore.bean;

import java.io.Serializable;
import java.util.List;

public class AppsListBean {

    /**
     * A boxed Boolean, so isMsgcode returns null rather than false when the value was never set.
     */
    private Boolean msgcode;
    private List<AppsBean> apps;

    public Boolean isMsgcode() {
        return msgcode;
    }

    public List<AppsBean> getApps() {
        return apps;
    }

    /**
     * One listed app. It is Serializable, so a whole entry can be put into an Intent or Bundle
     * extra.
     */
    public static class AppsBean implements Serializable {
        private String name;
        private String packname;
        private String version;
        private String size;
        private String icon;
        private String path;
        private String md5;
        private String textinfo;

        public String getName() {
            return name;
        }

        public String getPackname() {
            return packname;
        }

        public String getVersion() {
            return version;
        }

        public String getSize() {
            return size;
        }

        public String getIcon() {
            return icon;
        }

        public String getPath() {
            return path;
        }

        public String getMd5() {
            return md5;
        }

        public String getTextinfo() {
            return textinfo;
        }
    }
}
