/*
 * Sorts a list of places by distance from one location on a background thread, nearest first, then
 * hands the sorted list to a callback on the main thread. The type of the first element picks the
 * comparator: room models are read through getLat and getLng, search settings models through
 * getLatitude and getLongitude. Empty lists and lists of any other element type come back in their
 * original order. Sorting happens in place, so the list given to the constructor is the same
 * object delivered to the listener once the task has been executed.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import android.location.Location;
import android.os.AsyncTask;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * T is the list type handed back as the task result; the varargs passed to execute are ignored.
 */
public class SortList<T extends List> extends AsyncTask<Object,Object,T>
{
    private final T list;
    private final Location location;
    private final OnListSort<T> onListSort;

    /**
     * Only stores references; nothing is sorted until the task is executed.
     */
    public SortList(T listToSort, Location location, OnListSort onListSort)
    {
            this.list=listToSort;
            this.location=location;
            this.onListSort=onListSort;
    }



    /**
     * Haversine great-circle distance between two points given in degrees; the result is in the units of R.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2)
    {
        // 6378137 is the Earth's equatorial radius in metres, so distance returns metres.
        double R = 6378137; // Radius of the earth

        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // The central angle in radians, from asin of the square root of a; for two points one
        // degree of latitude apart, c is about 0.01745, so distance is about 111319 metres.
        double c = 2 * Math.asin(Math.sqrt(a));
        double distance = R * c;
        return distance;
    }


    @Override
    protected T doInBackground(Object... objects) {

        // The first element alone decides which comparator is used.
        if(list.size()>0) {
            if (list.get(0) instanceof RoomCreationModel) {
                Collections.sort(list, new Comparator<RoomCreationModel>() {
                    @Override
                    public int compare(RoomCreationModel o1, RoomCreationModel o2) {
                        // A null element keeps coordinates 0,0 and is ranked by its distance to
                        // that point.
                        double o1lat = 0;
                        double o1lng = 0;
                        double o2lat = 0;
                        double o2lng = 0;
                        if (o1 != null) {
                            o1lat = o1.getLat();
                            o1lng = o1.getLng();
                        }
                        if (o2 != null) {
                            o2lat = o2.getLat();
                            o2lng = o2.getLng();
                        }
                        double distance1 = distance(location.getLatitude(), location.getLongitude(), o1lat, o1lng);

                        double distance2 = distance(location.getLatitude(), location.getLongitude(), o2lat, o2lng);


                        // Truncated to int, so distances less than one metre apart compare equal;
                        // for example, 10.9 and 10.2 give (int) 0.7, which is 0.
                        return (int) (distance1 - distance2);
                    }
                });
            } else if (list.get(0) instanceof SearchSettingsModel) {
                ArrayList<SearchSettingsModel> templist = (ArrayList<SearchSettingsModel>) list;
                Collections.sort(templist, new Comparator<SearchSettingsModel>() {
                    @Override
                    public int compare(SearchSettingsModel o1, SearchSettingsModel o2) {
                        double o1lat = 0;
                        double o1lng = 0;
                        double o2lat = 0;
                        double o2lng = 0;
                        if (o1 != null) {
                            o1lat = o1.getLatitude();
                            o1lng = o1.getLongitude();
                        }
                        if (o2 != null) {
                            o2lat = o2.getLatitude();
                            o2lng = o2.getLongitude();
                        }
                        double distance1 = distance(location.getLatitude(), location.getLongitude(), o1lat, o1lng);

                        double distance2 = distance(location.getLatitude(), location.getLongitude(), o2lat, o2lng);


                        return (int) (distance1 - distance2);
                    }
                });

            }
        }
        // Returned unchanged when it is empty or its first element matches neither model type.
        return list;
    }

    @Override
    protected void onPostExecute(T list) {
        super.onPostExecute(list);

        // Called on the main thread after doInBackground, with the same list object that was
        // sorted.
        onListSort.onResults(list);


    }

    /**
     * Interface to listen when list sorting is completed.
     */


    public interface OnListSort<E>
    {
        void onResults(E list);
    }
}
