/*
 * Marker interface with no members, implemented by BaseInputView.
 */
package com.renvedex.mobile.ui.common

interface PaymentView
