/*
 * Holds a list of songs under the key crbtInfos.
 */
package com.obvolia.ringtonemanager.entity;

import java.util.List;

public class CrbtInfos {
    public List<Song> crbtInfos;
}
