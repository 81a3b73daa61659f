package com.branelio.avtar.gurtek.wisenger.interfacess;

/**
 * <p>A callback for notifying some info and add listener that the item has been selected.</p>
 *
 * @param <T> {@code Type} that the listener will return when a item is selected.
 */

public interface OnListItemClickListener<T> {

  /**
   * Receives the selected item itself rather than its position.
   */
  void onItemClick(T item);
}
