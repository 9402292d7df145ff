/*
 * Singer identity and image URL.
 */
package com.obvolia.ringtonemanager.entity;

import java.util.List;

public class Singer extends BaseBean{


    public String singerId;//id
    public String singerName;
    public String singerSmallUrl;

    /**
     * Inner list wrapper; creating one needs a Singer instance.
     */
    public class SingerList  {
        public List<Singer> list;
    }
}
