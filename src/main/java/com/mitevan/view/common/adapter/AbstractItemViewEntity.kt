/*
 * List rows expose the layout resource that AbstractAdapter inflates and uses as their view type.
 */
package com.mitevan.view.common.adapter

interface AbstractItemViewEntity {
    val layResId: Int
}
