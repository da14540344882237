// Stand-in for the Toutiao ad SDK (an ad service, not rebuilt): only what TouTiaoAdapter calls.
// Only the code id changes what the stand-in serves; the other settings are not kept.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setRewardName(String name) {
            return this;
        }

        public Builder setRewardAmount(int amount) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
