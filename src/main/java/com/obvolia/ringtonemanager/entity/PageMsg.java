/*
 * One page of results: its page number and items.
 */
package com.obvolia.ringtonemanager.entity;

import java.util.List;

public class PageMsg<T> extends BaseBean {
    public int pageNo;

    public List<T> items;

}
