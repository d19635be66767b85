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
  void listItemOnClick(@NonNull View view, int position, boolean booleanCallAction, Object item, int code1);
}
