/*
 * Event carrying whether the window gained or lost focus.
 */
package com.obvolia.ringtonemanager.event;

/**
 * Event
 */
public class WindowFocusChangedMsg {
    public boolean hasFocus;
    public WindowFocusChangedMsg(boolean hasFocus){
        this.hasFocus = hasFocus;
    }
}
