/*
 * Supplies one model, whose type the caller chooses, through getModel.
 */
package com.branelio.avtar.gurtek.wisenger.interfacess;

/* Message interation
 */
public interface MessagesInteractionListener<LISTBEANS> {


 LISTBEANS getModel();


}
