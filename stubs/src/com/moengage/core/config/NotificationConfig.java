// Stand-in for the MoEngage SDK, which no registry here serves: push notification icons.
package com.moengage.core.config;

public class NotificationConfig {
    public NotificationConfig(int smallIcon, int largeIcon) {
    }
}
