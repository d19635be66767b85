package com.mitevan.view.common.base

/**
 * Each value selects a change handler in BaseConductorActivity.startScreen.
 */
enum class AnimationType {
    Horizontal,
    Vertical,
    FADE,
    NONE,// no animation should be given
    SHARED_ELEMENT;
}
