package com.dramelor.im.chatlog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.protocol.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide store for chat history and new-message tips, backed by one private SQLite file.
 */
public class ChatLogDatabase {
	private static final String DB_NAME = "im_chat_log.db";// 消息记录数据库名称
	/**
	 * Created eagerly when the class loads, so UIUtils.getContext() must already return a context
	 * on first access to this class.
	 */
	private static ChatLogDatabase instance = new ChatLogDatabase();
	
	private SQLiteDatabase database;
	
	public static ChatLogDatabase getInstance() {
		return instance;
	}
	
	public ChatLogDatabase() {
		// Any failure is only logged and leaves database null.
		try {
			if (database == null) {
				database = UIUtils.getContext().openOrCreateDatabase(DB_NAME,
						Context.MODE_PRIVATE, null);
				//创建消息历史纪录表
				StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS imchathistory ");
				sb.append("( ");
				sb.append("count").append(" bigint(20) NOT NULL, ");
				sb.append("msgType").append(" bigint(20) NOT NULL, ");
				sb.append("name").append(" text, ");
				sb.append("id").append(" bigint(20) NOT NULL, ");
				sb.append("fromUserId").append(" bigint(20) NOT NULL, ");
				sb.append(" date ").append(" varchar(20) NOT NULL, ");
				sb.append(" html ").append(" text, ");
				// Both tables key on date, which holds the message remark, so a second row with
				// the same remark fails to insert and the error is only logged.
				sb.append("PRIMARY KEY (date)");
				sb.append(") ");
				execSql(sb.toString());
				//创建新消息表
				sb = new StringBuilder(
						"CREATE TABLE IF NOT EXISTS imnewmessagetips ");
				sb.append("( ");
				sb.append("count").append(" bigint(20) NOT NULL, ");
				sb.append("msgType").append(" bigint(20) NOT NULL, ");
				sb.append("name").append(" text, ");
				sb.append("id").append(" bigint(20) NOT NULL, ");
				sb.append("fromUserId").append(" bigint(20) NOT NULL, ");
				sb.append(" date ").append(" varchar(20) NOT NULL, ");
				sb.append(" html ").append(" text, ");
				sb.append("PRIMARY KEY (date)");
				sb.append(") ");
				execSql(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// ---------------------数据库操作------------------------------

	/**
	 * 保存新消息数据
	 */
	public void saveNewMessageTip(ChatMessage chatMessage) {
		// Tips are keyed by sendTime, which is stored in the fromUserId column.
		ChatMessage findNewMessage = findNewMessageTip(chatMessage.getSendTime());
		if (findNewMessage != null) {
			// The tip count lives in the count column, which is read back into type.
			int messageTipCount = findNewMessage.getType();
			String sqlTip = "DELETE FROM imnewmessagetips WHERE fromUserId=?";
			Object[] args = new Object[]{ chatMessage.getSendTime()};
			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL(sqlTip, args);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) database, sqlTip, args);
			}
			
			// Only received messages (flag 0) bump the count; others keep their own type value.
			if (chatMessage.getFlag() == 0)// 收到消息显示数量
				chatMessage.setType(messageTipCount + 1);
			// The old row was just deleted, so this call finds nothing and inserts the updated
			// tip; the recursion goes one level deep.
			saveNewMessageTip(chatMessage);
		} else
			insertMessage(chatMessage, true);
	}

	/**
	 * 重置新消息数量
	 */
	public boolean resetNewMessageCount(long messageId) {
		// Returns false when no tip exists for this key; nothing is inserted in that case.
		ChatMessage findNewMessage = findNewMessageTip(messageId);
		if (findNewMessage != null) {
			// 重置消息数量为0
			String updateSql = "UPDATE imnewmessagetips SET count=? WHERE fromUserId=? ";
			Object[] args = new Object[] { 0, messageId };
			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL(updateSql, args);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) database, updateSql, args);
			}
			return true;
		} else
			return false;
	}

	/**
	 * 新消息提示
	 */
	private ChatMessage findNewMessageTip(long messageId) {
		// Columns map onto ChatMessage as count to type, msgType to flag, date to remark and html
		// to content, the same order insertMessage writes. If several rows match, the last one
		// read wins; a read error returns null.
		String sql = "select count,msgType,name,id,fromUserId,date,html from imnewmessagetips where fromUserId =? ";
		Cursor c = rawQueryCursor(sql, new String[] { messageId + "" });
		ChatMessage chatMessage = null;
		try {
			while (c.moveToNext()) {
				chatMessage = new ChatMessage();
				chatMessage.setType(c.getInt(0));
				chatMessage.setFlag(c.getInt(1));
				chatMessage.setName(c.getString(2));
				chatMessage.setMessageId(c.getLong(3));
				chatMessage.setSendTime(c.getLong(4));
				chatMessage.setRemark(c.getString(5));
				chatMessage.setContent(c.getString(6));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null)
				c.close();
		}
		return chatMessage;
	}

	/*********************************************************** 消息记录 *****************************************************/
	/**
	 * 保存用户聊天信息
	 */
	public void saveChatMessage(ChatMessage chatMessage) {
		insertMessage(chatMessage, false);
	}

	private void insertMessage(ChatMessage chatMessage, boolean isNewTips) {
		String sql = null;
		if (isNewTips)
			sql = "INSERT INTO imnewmessagetips (count,msgType,name,id,fromUserId,date,html)  VALUES(?,?,?,?,?,?,?)";
		else
			sql = "INSERT INTO imchathistory (count,msgType,name,id,fromUserId,date,html)  VALUES(?,?,?,?,?,?,?)";
		// Order must match the column list in the SQL above and the reads in the query methods.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(chatMessage.getType());
		list.add(chatMessage.getFlag());
		list.add(chatMessage.getName());
		list.add(chatMessage.getMessageId());
		list.add(chatMessage.getSendTime());
		list.add(chatMessage.getRemark());
		list.add(chatMessage.getContent());
		execSqlWithArgs(sql, list.toArray());
	}

	/**
	 * 根据消息查询内容
	 */
	public List<ChatMessage> getMessagesById(long id) {
		return queryMessagesById(id);
	}

	/**
	 * 根据消息查询内容
	 */
	private List<ChatMessage> queryMessagesById(long id) {
		// Reads the tips table, not the history table, and returns rows in reverse cursor order.
		String sql = "select count,msgType,name,id,fromUserId,date,html from imnewmessagetips where id = ? ";
		Cursor c = rawQueryCursor(sql, new String[] { id + "" });
		List<ChatMessage> listMessages = new ArrayList<ChatMessage>();
		try {
			while (c.moveToNext()) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setType(c.getInt(0));
				chatMessage.setFlag(c.getInt(1));
				chatMessage.setName(c.getString(2));
				chatMessage.setMessageId(c.getLong(3));
				chatMessage.setSendTime(c.getLong(4));
				chatMessage.setRemark(c.getString(5));
				chatMessage.setContent(c.getString(6));
				listMessages.add(chatMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		Collections.reverse(listMessages);
		return listMessages;
	}

	/**
	 * 获得用户聊天记录总数
	 * @param userId 用户id
	 * @param contactId 关联用户id
	 */
	public int countChatHistory(long userId, long contactId) {
		int result = 0;
		// Counts by fetching every matching row and taking the cursor size.
		String sql = "SELECT * FROM imchathistory WHERE fromUserId=? AND id =?";
		Cursor cursor = this.rawQueryCursor(sql, new String[] {String.valueOf(userId), String.valueOf(contactId)});
		result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * @param userId 用户id
	 * @param contactId 关联用户id
	 * @param initIndex 加载的聊天记录的初始位置
	 * @param loadAllData 是否加载全部数据
	 */
	public List<ChatMessage> loadChatHistory(long userId, long contactId,int initIndex, boolean loadAllData) {
		Cursor cursor;
		if (loadAllData) {
			String sql = "select count,msgType,name,id,fromUserId,date,html from imchathistory " +
					"where fromUserId = ? and id =? limit ?,-1";
			// Offset is rounded down to a multiple of ten, e.g. initIndex 37 starts at row 30;
			// limit -1 returns every remaining row.
			cursor = rawQueryCursor(sql, new String[] { userId + "",contactId + "",(initIndex - (initIndex % 10)) + "" });
		} else {
			String sql = "select count,msgType,name,id,fromUserId,date,html from imchathistory " +
					"where fromUserId= ? and id = ? limit ?,10";
			// A page of ten rows ending just before initIndex, e.g. 37 gives rows 27 to 36; an
			// initIndex below ten gives a negative offset, which SQLite treats as zero.
			cursor = rawQueryCursor(sql, new String[] { userId + "",contactId + "",(initIndex - 10) + "" });
		}
		List<ChatMessage> listMessages = new ArrayList<ChatMessage>();
		try {
			while (cursor.moveToNext()) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setType(cursor.getInt(0));
				chatMessage.setFlag(cursor.getInt(1));
				chatMessage.setName(cursor.getString(2));
				chatMessage.setMessageId(cursor.getLong(3));
				chatMessage.setSendTime(cursor.getLong(4));
				chatMessage.setRemark(cursor.getString(5));
				chatMessage.setContent(cursor.getString(6));
				listMessages.add(chatMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return listMessages;
	}


	/**
	 *  删除聊天记录
	 * @param id 用户id
	 * @param fromUserId 相关用户id
	 */
	public void deleteChat(long id, long fromUserId) {
		// 删除该用户id的消息会话记录
		deleteNewMessageTip(id, fromUserId);

		// 删除该用户id的消息记录
		String sql = "DELETE FROM imchathistory WHERE id =? AND fromUserId =?";
		// The tip row is removed before the history rows; both deletes match on id and fromUserId
		// and swallow errors.
		execSqlQuietly(sql, new Object[] { id, fromUserId });
	}

	/**
	 * 删除二人关联的消息
	 */
	public void deleteConversation(long id) {
		// Clears every tip and history row with this id, whatever its fromUserId.
		execSqlQuietly("DELETE FROM imnewmessagetips WHERE id=?",new Object[] { id });
		execSqlQuietly("DELETE FROM imchathistory WHERE id=?",new Object[] { id });
	}

	/**
	 * 删除新消息列表
	 */
	private void deleteNewMessageTip(long id, long fromUserId) {
		String sql = "DELETE FROM imnewmessagetips WHERE id =? AND fromUserId=?";
		execSqlQuietly(sql, new Object[]{id, fromUserId});
	}

	// ----------------------------sql语句访问表---------------------------
	public Cursor queryCursor(String tableName, String[] columns) {
		Cursor cursor = null;
		try {
			// When database is a SQLiteDatabase, every call in this class is routed through
			// SQLiteInstrumentation.
			if (!(database instanceof SQLiteDatabase)) {
				cursor = database.query(tableName, columns, null, null, null,
						null, null);
			} else {
				cursor = SQLiteInstrumentation.query(
						(SQLiteDatabase) database, tableName, columns, null,
						null, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if the query throws.
		return cursor;
	}

	public Cursor queryCursorWithSelection(String tableName, String[] columns,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			if (!(database instanceof SQLiteDatabase)) {
				cursor = database.query(tableName, columns, selection,
						selectionArgs, null, null, null);
			} else {
				cursor = SQLiteInstrumentation.query(
						(SQLiteDatabase) database, tableName, columns,
						selection, selectionArgs, null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public void execSql(String sql) {
		try {
			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) database, sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void execSqlWithArgs(String sql, Object[] args) {
		try {
			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL(sql, args);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) database, sql,
						args);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Cursor rawQueryCursor(String sql, String[] args) {
		Cursor cursor = null;
		try {
			if (!(database instanceof SQLiteDatabase)) {
				cursor = database.rawQuery(sql, args);
			} else {
				cursor = SQLiteInstrumentation.rawQuery(
						(SQLiteDatabase) database, sql, args);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the query throws SQLException.
		return cursor;
	}

	/**
	 * Returns the first column of the first row, or 0 when there are no rows; exceptions reach the
	 * caller.
	 */
	public int queryCount(String sql, String[] args) {
		int result = 0;
		Cursor cursor;
		if (!(database instanceof SQLiteDatabase)) {
			cursor = database.rawQuery(sql, args);
		} else {
			cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase) database,
					sql, args);
		}
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Catches every exception, unlike execSql and execSqlWithArgs, which catch only SQLException.
	 */
	public void execSqlQuietly(String sql, Object[] args) {
		try {
			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL(sql, args);
			} else {
				SQLiteInstrumentation.execSQL((SQLiteDatabase) database, sql,
						args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets every exception reach the caller.
	 */
	public void execSqlUnchecked(String sql) {
		if (!(database instanceof SQLiteDatabase)) {
			database.execSQL(sql);
		} else {
			SQLiteInstrumentation.execSQL((SQLiteDatabase) database, sql);
		}
	}

	/**
	 * Closes the shared connection; the singleton keeps the closed handle and nothing here reopens
	 * it.
	 */
	public void close() {
		if (database != null) {
			try {
				this.database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
