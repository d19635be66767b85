// Stand-in for the MoEngage SDK, which no registry here serves: the configuration is built and
// kept, and nothing is sent (there is no MoEngage service here).
package com.moengage.core;

import android.app.Application;

import com.moengage.core.config.FcmConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;

public class MoEngage {
    private static MoEngage defaultInstance;

    private MoEngage() {
    }

    public static void initialiseDefaultInstance(MoEngage moEngage) {
        // The instance is only stored here; the real call starts the SDK with the builder's
        // configuration, which this builder drops.
        defaultInstance = moEngage;
    }

    public static class Builder {
        public Builder(Application application, String appId) {
        }

        public Builder configureFcm(FcmConfig config) {
            return this;
        }

        public Builder configureLogs(LogConfig config) {
            return this;
        }

        public Builder configureNotificationMetaData(NotificationConfig config) {
            return this;
        }

        public Builder setDataCenter(DataCenter dataCenter) {
            return this;
        }

        public MoEngage build() {
            return new MoEngage();
        }
    }
}
