/*
 * Bean shaped like the ad-switch JSON reply, with its values nested under data.
 */
package com.ralvolin.printer.bean;

/**
 * 广告开关接口的回答：{"data":{"jumpIntent":"1","adEjectCount":"2"}}
 */
public class IsAdBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Both values are kept as the strings sent, so callers must compare or parse them themselves,
     * for example "2" into 2 for the count.
     */
    public static class DataBean {
        /** "1" 打开广告 */
        private String jumpIntent;
        /** 广告弹出次数，数字字符串 */
        private String adEjectCount;

        public String getJumpIntent() {
            return jumpIntent;
        }

        public void setJumpIntent(String jumpIntent) {
            this.jumpIntent = jumpIntent;
        }

        public String getAdEjectCount() {
            return adEjectCount;
        }

        public void setAdEjectCount(String adEjectCount) {
            this.adEjectCount = adEjectCount;
        }
    }
}
