/*
 * Adds a countryCodes array to the shared TopUpAdapterArray fields.
 */
package com.mitevan.data.api.model;

import java.io.Serializable;

public class Country extends TopUpAdapterArray implements Serializable {

    public String[] countryCodes;
}
