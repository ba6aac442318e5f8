/*
 * Callback for a listener told when an index changes or resets.
 */
package com.dramelor.section.channel.activity;

public interface ChannelSwitchListener {

    public void onIndexChanged(int index);

    public void onIndexReset(int index);
}
