package com.qihoo.livecloud.sdk;

import android.content.Context;

/**
 * Stand-in for the video-cloud player SDK's start-up settings; it keeps the values given to its
 * builder.
 */
public class QHVCSdkConfig {
    private Context context;
    private String businessId;
    private String appVersion;
    private String machineId;
    private String userId;
    private DebugUtils debugUtils;

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private final QHVCSdkConfig config = new QHVCSdkConfig();

        public Builder(Context context) {
            config.context = context;
        }

        public Builder setBusinessId(String businessId) {
            config.businessId = businessId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder setMachineId(String machineId) {
            config.machineId = machineId;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setDebugUtils(DebugUtils debugUtils) {
            config.debugUtils = debugUtils;
            return this;
        }

        public QHVCSdkConfig build() {
            return config;
        }
    }
}
