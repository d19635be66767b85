// Stand-in for the MoEngage SDK, which no registry here serves: log level setting.
package com.moengage.core.config;

public class LogConfig {
    public LogConfig(int level, boolean isEnabledForReleaseBuild) {
    }
}
