/*
 * Names the two screen states that showInfoView draws, each tagged with an integer.
 */
package com.renvedex.mobile.core.ui

internal enum class ThreeDInfoViewType(val type: Int) {
    InProgress(0),
    GeneralError(1),
}
