// Stand-in for the MoEngage SDK, which no registry here serves: event attributes, which go nowhere.
package com.moengage.core;

public class Properties {
    public Properties addAttribute(String name, Object value) {
        return this;
    }
}
