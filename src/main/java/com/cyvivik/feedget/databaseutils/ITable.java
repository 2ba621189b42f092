package com.cyvivik.feedget.databaseutils;

import java.util.List;

/**
 * An item of a FROM clause: a table, a join or a mapped sub query.
 */
public interface ITable {

	/**
	 * Appends the SQL of this item to pSql and its bound arguments to pArgs, in the order their
	 * placeholders appear in the text.
	 */
	void appendTo( StringBuilder pSql, List<String> pArgs );
}
