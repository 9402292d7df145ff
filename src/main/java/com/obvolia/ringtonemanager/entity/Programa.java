/*
 * Catalogue section model with a type code, display styling, sort order and optional preview
 * songs.
 */
package com.obvolia.ringtonemanager.entity;

import java.util.List;

public class Programa extends BaseBean {
    public static final String TYPE_COMMON = "common";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_SONG = "song";
    public static final String TYPE_IMAGE = "image";

    public int id;
    public String name;
    public String desc;
    public String type;

    public String icon;
    public String pic;
    /**
     * Display colour used unless another value is assigned.
     */
    public String color = "#52677d";

    public int sort;

    public boolean hasSon;
    public List<Song> topSubItems;

    public boolean isTheme(){
        // True only when hasSon is set, the name equals "主题" and topSubItems is non-null and
        // non-empty.
        return hasSon && "主题".equals(name) && !(topSubItems==null || topSubItems.size()<=0);
    }
}
