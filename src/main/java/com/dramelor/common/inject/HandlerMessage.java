/*
 * Holds the fields of an android.os.Message and sends one to a Handler now or after a delay.
 * setWhat and setObj return the builder for chaining, as in
 * HandlerMessage.of(2031).sendDelayed(handler, delayMillis).
 */
package com.dramelor.common.inject;

import android.os.Handler;
import android.os.Message;

/**
 * 构建并向Handler发送消息
 **/
public class HandlerMessage {
    public int what;
    public Object obj;
    public int arg1;
    public int arg2;

    /**
     * Uses the enum constant's ordinal as the id, so reordering the enum changes the id.
     */
    public static HandlerMessage ofEnum(Enum e) {
        HandlerMessage hm = new HandlerMessage();
        hm.setWhat(e.ordinal());
        return hm;
    }

    public static HandlerMessage of(int what) {
        HandlerMessage hm = new HandlerMessage();
        hm.setWhat(what);
        return hm;
    }

    /**
     * Sends at once to the given handler with this builder's what and obj.
     */
    public void send(final Handler handler) {
        Message msg = handler.obtainMessage(what, obj);
        if (null != msg) {
            msg = new Message();
            msg.what = what;
            msg.obj = obj;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
        }
        handler.sendMessage(msg);
    }

    /**
     * The message is built only when the delay ends, so fields changed before then are the values
     * sent.
     */
    public void sendDelayed(final Handler handler, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(what, obj);
                if (null != msg) {
                    msg = new Message();
                    msg.what = what;
                    msg.obj = obj;
                    msg.arg1 = arg1;
                    msg.arg2 = arg2;
                }
                handler.sendMessage(msg);
            }
        }, delayMillis);
    }

    public int getWhat() {
        return what;
    }

    public HandlerMessage setWhat(int what) {
        this.what = what;
        return this;
    }

    public Object getObj() {
        return obj;
    }

    public HandlerMessage setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public int getArg1() {
        return arg1;
    }

    /**
     * Unlike setWhat and setObj this setter returns nothing, so it can only end a chain.
     */
    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }
}
