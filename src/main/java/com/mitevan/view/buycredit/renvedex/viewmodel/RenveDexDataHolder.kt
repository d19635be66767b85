/*
 * Immutable UI state for the payment flow: loading flag, error text and optional transaction
 * reference.
 */
package com.mitevan.view.buycredit.renvedex.viewmodel

data class RenveDexDataHolder(val isLoading: Boolean, val errorMessage: String, val transactionReference: String? = null)
