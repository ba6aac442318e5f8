/*
 * Groups the chat module's shared constants into nested holders: stored preference keys, command
 * codes, connection states, send states, push codes and message type codes. Other classes read
 * these compile-time values; IMManager, for one, starts its online status at
 * ResultState.STATE_IDLE. Only MessageType holds logic, a check that picks out a fixed subset of
 * type codes.
 */
package com.dramelor.im.core;

public class PrefKeys {
    /**
     * Preference key names kept here so that code reading and writing the same setting shares one
     * spelling.
     */
    public static final String REMEMBER = "remember";
    public static final String HIDE_LOGIN = "hideLogin";
    
    public static class ChatCommand {
        /**
         * Command codes run consecutively from 0xa8 to 0xb0, skip 0xb1 and end at 0xb2; the file
         * and voice commands use decimal 200 and 201, outside that block.
         */
        public static final short CMD_LOGIN = (short) 0xa8;
        public static final short CMD_LOGOUT = (short) 0xa9;
        public static final short CMD_HEARTBEAT = (short) 0xaa;
        
        public static final short CMD_SEND_MSG = (short) 0xab;
        public static final short CMD_RECEIVE_MSG = (short) 0xac;
        public static final short CMD_ACK = (short) 0xad;

        public static final short CMD_SYNC = (short) 0xae;
        public static final short CMD_PULL = (short) 0xaf;
        public static final short CMD_QUERY = (short) 0xb0;
        public static final short CMD_NOTIFY = (short) 0xb2;

        public static final short CMD_FILE = (short)200;
        public static final short CMD_VOICE = (short)201;
    }
    
    public static class ResultState {
        /**
         * States step by ten from 10 to 50 and are shorts, matching the type of IMManager's
         * onlineStatus field.
         */
        public static final short STATE_IDLE = 10;
        public static final short STATE_CONNECTING = 20;
        public static final short STATE_CONNECTED = 30;
        public static final short STATE_SYNCING = 40;
        public static final short STATE_CLOSED = 50;
    }
    
    public static class SendState {
        /**
         * STATE_UNSET and STATE_NONE share the value 0, so a stored 0 compares equal to both.
         */
        public static final int STATE_UNSET = 0;
        public static final int STATE_NONE = 0;
        public static final int STATE_SENT = 1;
        public static final int STATE_FAILED = 2;
        public static final int STATE_PENDING = 3;
        public static final long INVALID_ID = -3L;
    }
    
    public static class PushCode {
        /**
         * Codes are PUSH_BASE plus 1 through 10; PUSH_BASE and PUSH_KICK are declared short while
         * the rest are int, and all fit in the short range.
         */
        public static final short PUSH_BASE = 20000;
        public static final int PUSH_MESSAGE = 20001;
        public static final int PUSH_FRIEND_ADD = 20002;
        public static final int PUSH_FRIEND_DEL = 20003;
        public static final int PUSH_GROUP_JOIN = 20004;
        public static final int PUSH_GROUP_LEAVE = 20005;
        public static final int PUSH_GROUP_NOTICE = 20006;
        public static final int PUSH_SYSTEM = 20007;
        public static final int PUSH_READ = 20008;
        public static final int PUSH_TYPING = 20009;
        public static final short PUSH_KICK = 20010;
    }
    
    public static class MessageType {
        /**
         * Single-message types use 0 to 33 with 11, 12 and 31 unused; group types sit near 1000
         * and are declared out of numeric order, with 1003 after 1008.
         */
        public static final short TYPE_TEXT = 0;
        public static final short TYPE_IMAGE = 1;
        public static final short TYPE_VOICE = 2;
        public static final short TYPE_VIDEO = 3;
        public static final short TYPE_FILE = 4;
        public static final short TYPE_EMOJI = 5;           // 表情
        public static final short TYPE_SHARE = 6;           // 转发
        public static final short TYPE_REVOKE = 7;          // 撤回
        public static final short TYPE_REPLY = 8;           // 回复
        public static final short TYPE_FORWARD = 9;         // 消息转发
        public static final short TYPE_MENTION = 10;        // 提及
        public static final short TYPE_SYSTEM = 13;         // 系统消息
        public static final short TYPE_NOTICE = 14;         // 公告
        public static final short TYPE_TIP = 15;            // 提示消息
        public static final short TYPE_ALERT = 16;          // 警告消息
        public static final short TYPE_LINK = 17;           // 链接卡片
        public static final short TYPE_CALL = 18;           // 主动召唤
        public static final short TYPE_RED_PACKET = 19;     // 红包
        public static final short TYPE_TRANSFER = 20;       // 转账
        public static final short TYPE_SIGN = 21;           // 签到
        public static final short TYPE_VOTE = 22;           // 投票
        public static final short TYPE_GAME = 23;           // 游戏状态
        public static final short TYPE_ROBOT = 24;           // 机器人消息
        public static final short TYPE_BOT_CARD = 25;       // 机器人带链接的消息
        public static final short TYPE_DUMMY_RESERVED = 26;          // 预留消息
        public static final short TYPE_IMAGE_EXT = 27;
        public static final short TYPE_VOICE_EXT = 28;
        public static final short TYPE_VIDEO_EXT = 29;
        public static final short TYPE_FILE_EXT = 30;

        public static final short TYPE_LOCATION = 32;       // 分享位置
        public static final short TYPE_CARD = 33;           // 名片

        public static final short TYPE_GROUP_EXT = 1002;    // 群扩充消息
        public static final short TYPE_GROUP_TEXT = 1004;   // 群文本
        public static final short TYPE_GROUP_SYS = 1008;    // 群系统消息
        public static final short TYPE_GROUP_NOTICE = 1003; // 群公告


        /**
         * Returns true for exactly ten codes: 6, 7, 22 and 24 through 30. For example, TYPE_REVOKE
         * (7) gives true, while TYPE_TEXT (0), TYPE_FORWARD (9) and every group type give false.
         */
        public static final boolean isBroadcastType(short type) {
            return type == TYPE_SHARE || type == TYPE_REVOKE || type == TYPE_VOTE || type == TYPE_ROBOT
                    || type == TYPE_BOT_CARD || type == TYPE_IMAGE_EXT
                    || type == TYPE_VIDEO_EXT || type== TYPE_VOICE_EXT
                    || type == TYPE_DUMMY_RESERVED || type == TYPE_FILE_EXT;
        }
    }
}
