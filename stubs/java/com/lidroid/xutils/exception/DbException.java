// Stand-in for the xUtils 2 database failure type (com.lidroid.xutils.exception.DbException), written
// from this app's callers.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
