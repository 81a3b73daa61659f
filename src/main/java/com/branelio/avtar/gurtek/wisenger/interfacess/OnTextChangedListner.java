/*
 * A single callback that receives a text string used to filter a list.
 */
package com.branelio.avtar.gurtek.wisenger.interfacess;

/*****************************************
 Interface for getting text
 ****************************/

public interface OnTextChangedListner {
    void filterlist(String text);

}
