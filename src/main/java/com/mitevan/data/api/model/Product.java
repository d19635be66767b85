/*
 * Adds nothing to TopUpAdapterArray beyond marking it Serializable.
 */
package com.mitevan.data.api.model;

import java.io.Serializable;

public class Product extends TopUpAdapterArray implements Serializable {
}
