// Stand-in for the MoEngage SDK, which no registry here serves: push-token registration setting.
package com.moengage.core.config;

public class FcmConfig {
    public FcmConfig(boolean isRegistrationEnabled) {
    }
}
