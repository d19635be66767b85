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
   * The chat generation's form: the clicked view, its row and whether the row is still pending.
   */
  default void listItemOnClick(@NonNull View view, int position, boolean isPending) {
  }

  /**
   * A long press on a row; true when it was handled.
   */
  default boolean onLongClick(@NonNull View view, int position) {
    return false;
  }
}
