package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

/**
 * We do this methord type of invite are done in other fragment</br>
 * </br>
 * Invite with Email - {@link InviteFriendFragment}</br>
 * Invite with Phone numer - {@link InviteFriendFragment}</br></br>
 * Invite are Done by Three Type</br>Inviting PHONE Contacts and </br>Invint Eamil Address and Invite From Friends List</br>
 */
public class PeopleInviteFragment {
}
