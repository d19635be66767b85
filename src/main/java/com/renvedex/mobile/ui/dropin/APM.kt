/*
 * Lists the alternative payment methods; ZIP is the only entry.
 */
package com.renvedex.mobile.ui.dropin

enum class APM {
    ZIP
}
