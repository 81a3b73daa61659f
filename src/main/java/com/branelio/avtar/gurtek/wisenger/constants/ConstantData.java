/*
 * Holds fixed lists of repeated sample strings, one shared random generator, and a helper that
 * builds a YouTube thumbnail address from a video id. Each list is filled through double-brace
 * initialization, which creates an anonymous ArrayList subclass per field, and is protected, so it
 * is visible within this package and to subclasses.
 */
package com.branelio.avtar.gurtek.wisenger.constants;

import java.security.SecureRandom;
import java.util.ArrayList;

public class ConstantData {
    /**
     * Eight entries, with the first four repeated once in the same order; this is the only list
     * not marked final, so the whole list can be replaced.
     */
    protected static  ArrayList<String> avatars=new ArrayList<String>(){
        {
            add("http://i.imgur.com/pv1tBmT.png");
            add("http://i.imgur.com/R3Jm1CL.png");
            add("http://i.imgur.com/ROz4Jgh.png");
            add("http://i.imgur.com/Qn9UesZ.png");
            add("http://i.imgur.com/pv1tBmT.png");
            add("http://i.imgur.com/R3Jm1CL.png");
            add("http://i.imgur.com/ROz4Jgh.png");
            add("http://i.imgur.com/Qn9UesZ.png");
        }
    };
    protected static final ArrayList<String>names=new ArrayList<String>(){
        {
            add("First Name Last Name");
            add("First Name Last Name");
            add("First Name Last Name");
            add("First Name Last Name");
            add("First Name Last Name");
            add("First Name Last Name");
            add("First Name Last Name");
            add("First Name Last Name");
        }
    };
    /**
     * Seven entries, one fewer than names, avatars and messages, so index 7 is valid for those
     * lists but throws IndexOutOfBoundsException here.
     */
    protected static final ArrayList<String>groupChatTitles=new ArrayList<String>(){
        {
            add("Oraganization  Name ");
            add("Oraganization  Name ");
            add("Oraganization  Name ");
            add("Oraganization  Name ");
            add("Oraganization  Name ");
            add("Oraganization  Name ");
            add("Oraganization  Name ");
        }
    };
    /**
     * Twelve identical entries, so valid indexes run from 0 to 11.
     */
    protected static final ArrayList<String>roomNames=new ArrayList<String>(){
        {
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
            add("Room  Name");
        }
    };
    protected static final ArrayList<String>organizationtype=new ArrayList<String>(){
        {
            add("Type");
            add("Type");
            add("Type");
            add("Type");
            add("Type");
            add("Type");
            add("Type");
            add("Type");
        }
    };
    protected static final ArrayList<String>messages=new ArrayList<String>(){
        {
            add("Hello!");
            add("Hello!");
            add("Hello!");
            add("Hello!");
            add("Hello!");
            add("Hello!");
            add("Hello!");
            add("Hello!");
        }
    };

    /**
     * The id is concatenated unchecked, so a null id puts the text "null" into the address.
     */
    public static String getUImage(String Id){
        return "https://img.youtube.com/vi/"+Id+"/maxresdefault.jpg";

    }
    /**
     * One public, non-final SecureRandom shared by all callers; reassigning it changes the
     * generator for every one of them.
     */
    public static SecureRandom rnd = new SecureRandom();
}
