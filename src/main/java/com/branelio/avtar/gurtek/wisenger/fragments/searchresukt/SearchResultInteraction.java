package com.branelio.avtar.gurtek.wisenger.fragments.searchresukt;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;

import java.util.ArrayList;

/*
 *share data between search result fragment and search view
 */

public interface SearchResultInteraction {


   /**
    * PeopleSearchFoundFragment treats a null return as no people results to show.
    */
   ArrayList<UserDetail> getpeopleSearchData();

   /**
    * Result list for the page search tab.
    */
   ArrayList<UserDetail>  getpageSearchData();

}
