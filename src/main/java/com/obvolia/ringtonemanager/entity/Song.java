/*
 * Song model that carries catalogue details, ringback status and pricing, plus mutable list and
 * playback fields such as position, state and index.
 */
package com.obvolia.ringtonemanager.entity;

public class Song extends BaseBean {
    /**
     * Four int codes, 0 to 3, for playback states.
     */
    public static final int STATE_NONE = 0;

    public static final int STATE_PREPARE = 1;

    public static final int STATE_PLAYING = 2;

    public static final int STATE_PAUSED = 3;

    public String id;
    public String sourceSongId;// 音乐id

    public String name;// 音乐名

    public String songUrl;// 音乐链接

    public String ringUrl;// 铃声链接

    public String singerName; // 歌手

    public String albumPic;// 图片
    public String crown;// 库标识

    public float price;
    /**
     * Defaults to an empty string, so it is non-null unless reassigned.
     */
    public String validDate = "";// 套餐的有效期
    public String status;// 彩铃的状态
    public String msg; // 提示
    public boolean isLove;
    public boolean isNew; // 新标签
    public int startTime;
    public int endTime;
    public int hot;

    public int position;
    public int state;
    public int index;
    public boolean isDefault;
    /**
     * Defaults to the string "3" until set otherwise.
     */
    public String type = "3";
    public String songType; // 类型编号

}
