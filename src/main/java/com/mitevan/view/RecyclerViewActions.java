package com.mitevan.view;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The interface Recycler view actions.
 * This interface is used to be implemented in the UI components and activate the implemented
 * function {@link RecyclerViewActions#listItemOnClick} from adapters
 */
public interface RecyclerViewActions {
  /**
   * List item on click.
   *
   * @param view     the view
   * @param position the position
   * @param booleanCallAction the call action flag
   * @param item     the item which is clicked
   * @param code1    an extra code passed by the adapter
   */
  default void listItemOnClick(@NonNull View view, int position, boolean booleanCallAction, Object item, int code1) {
    listItemOnClick(view, position, booleanCallAction);
  }

  /**
   * The form that the chat generation's list screens implement and their adapters call: the
   * clicked row and the adapter's flag (e.g. a pending member).
   */
  default void listItemOnClick(@NonNull View view, int position, boolean booleanCallAction) {
  }

  /** A long press on a row; true where the screen handled it. */
  default boolean onLongClick(@NonNull View view, int position) {
    return false;
  }
}
