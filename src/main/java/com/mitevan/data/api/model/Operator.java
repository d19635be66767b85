/*
 * Adds an operatorCodes array to the shared TopUpAdapterArray fields.
 */
package com.mitevan.data.api.model;

import java.io.Serializable;

public class Operator extends TopUpAdapterArray implements Serializable {

    public String[] operatorCodes;
}
