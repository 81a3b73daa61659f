/*
 * Callbacks for a sign-up flow: steps that move between fragments, finishing registration with a
 * file, reading the join type and user detail, and setting the toolbar title.
 */
package com.branelio.avtar.gurtek.wisenger.interfacess;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;

import java.io.File;

public interface SignUpInteractionListener {

    public void toGenderFragment();

    public void toBirthdayFragment();

    public void toPhoneNumberFrg();

    public void toProfileupdateFragment();

    public void toInviteActivty();

    public void afterjointonextFragment();

    public void compelteRegistration(File path);

    public int getjointype();

    void setToolbarTitle(String title);

    public UserDetail getUserDetailBean();
    public void toLocationFrg();
}
