/*
 * Row model for the contact list. It serves both as a real contact and, through the two-argument
 * constructor, as a section-header row.
 */
package com.obvolia.ringtonemanager.entity;

import java.util.List;

public class Contact extends BaseBean {
    public int id;
    public String name;
    public String phone;
    public Song defaultCrbt;
    public int state;
    public String ringName;
    public String uri;
    public boolean start;
    public boolean end;
    public boolean isCheck; // 是否被选中
    public boolean crbter; // 是否开通彩铃
    public String header; // 联系人名称header

    public boolean isHeader;

    public Contact(){
    }
    /**
     * Builds a section-header row; every other field keeps its default.
     */
    public Contact(String header,boolean isHeader){
        this.header = header;
        this.isHeader = isHeader;
    }



    /**
     * Non-static inner class, so creating one needs an enclosing Contact.
     */
    public class CrbtInfos {
        public List<Contact> crbtInfos;
    }


}
