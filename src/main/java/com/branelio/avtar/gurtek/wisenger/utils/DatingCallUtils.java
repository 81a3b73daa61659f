/*
 * Publishes the current user's dating search settings to the given database path. It resends the
 * location, loads the user's own detail, and in that callback builds a settings model marked
 * online with the requested active flag. If a birthday is set, it adds the age and a default
 * people filter. The settings are pushed only when a location is known; otherwise a toast is
 * shown.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import android.app.Activity;
import android.location.Location;

import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;

import java.util.ArrayList;

public class DatingCallUtils {

    public static void postToFirebase(Activity context, boolean isactivate, ArrayList<String> childs,String infouser){
       // locHelp is read again inside the data callback, so the location used is whatever it holds
       // once the user detail arrives.
       final LocationHelper locHelp=LocationHelper.getInstance(context);
       locHelp.reSendLocation(infouser);

       FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
           @Override
           public void OnDataRecive(UserDetail userDetail) {
               UserModel user=Utils.detailToUserModel(userDetail);
               SearchSettingsModel searchSettingsModel=new SearchSettingsModel(true);
               searchSettingsModel.setActive(isactivate);
               searchSettingsModel.setUser(user);
               searchSettingsModel.setIsonline(true);
               SearchSettingsModel profile= new SearchSettingsModel();

               // Without a birthday the profile has no age and no people filter is set. With one,
               // the filter defaults to ages 18-100, everyone, distance 100, active.
               if(userDetail.getBirthday() != null && !userDetail.getBirthday().isEmpty()){
                   profile.setAge((int)Utils.calculateAge(userDetail.getBirthday()));
                   SearchSettingsModel people=new SearchSettingsModel();
                   people.setAgeRange("18-100");
                   people.setGender("everyone");
                   people.setDistance(100);
                   people.setActive(true);
                   searchSettingsModel.setPeople(people);
               }
               searchSettingsModel.setProfile(profile);



               if(locHelp.getlatLng()!=null){
                   Location locatin =locHelp.getlatLng();
                   searchSettingsModel.setLatitude(locatin.getLatitude());
                   searchSettingsModel.setLongitude(locatin.getLongitude());

                   // The push result is ignored, so a failed write is not reported.
                   FireBaseDataRefrenceUtils.getInstance().pushData(childs, searchSettingsModel, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                       @Override
                       public void OnCallComplete(Exception ex) {

                       }
                   });
               }else {
                   L.sT(context,"Unable to get location try again later..");
               }
           }
       });
    }
}
