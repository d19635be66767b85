// Stand-in for the MoEngage SDK, which no registry here serves: the data-center choice.
package com.moengage.core;

public enum DataCenter {
    /**
     * Only one constant here; the real enum has several data centers.
     */
    DATA_CENTER_2
}
