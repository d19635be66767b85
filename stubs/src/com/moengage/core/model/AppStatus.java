// Stand-in for the MoEngage SDK, which no registry here serves: install or update.
package com.moengage.core.model;

public enum AppStatus {
    INSTALL,
    UPDATE
}
