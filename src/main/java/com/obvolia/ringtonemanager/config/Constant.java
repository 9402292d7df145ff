/*
 * Shared string keys that name users, phones, contacts, the guide, songs, clips and programa
 * entries across the app.
 */
package com.obvolia.ringtonemanager.config;

public class Constant {

    public static final String USER = "user";

    public static final String PHONE = "phone";
    public static final String CONTACT = "contact";

    public static final String GUIDE = "GUIDE";

    public static final String SONG = "song";
    public static final String CLIPS_SONG = "clips_song";
    public static final String PROGRAMA = "programa";

}
