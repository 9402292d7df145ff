/*
 * Request to apply one audio file as music, ringtone, notification or alarm, optionally to given
 * contacts.
 */
package com.obvolia.ringtonemanager.entity;

import android.net.Uri;

import java.util.List;

public class SetRingtone extends BaseBean {

    public String data;
    public boolean isMusic;
    public boolean isRingtone;
    public boolean isNotification;
    public boolean isAlarm;
    public String title;
    public String artist;

    public List<Contact> contacts;


    public Uri uri;
}
