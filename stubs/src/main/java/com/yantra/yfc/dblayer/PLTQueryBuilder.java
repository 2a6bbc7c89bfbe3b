/* Stand-in for the host's com.yantra.yfc.dblayer.PLTQueryBuilder: the where clause (and order) of an entity-layer query,
 * built from the text the caller appends; the DBHome runs it on the table. */
package com.yantra.yfc.dblayer;

import standin.Database;

public class PLTQueryBuilder {

	private final Database.Home<?> home;
	private final StringBuilder text = new StringBuilder();

	public PLTQueryBuilder(Database.Home<?> home, boolean unused) {
		this.home = home;
	}

	/** starts the where clause */
	public void appendWhereByDefault() {
		if (text.length() == 0) {
			text.append("WHERE ");
		}
	}

	public void append(String sql) {
		text.append(sql);
	}

	public void appendAND() {
		text.append(" AND ");
	}

	/** the column holds nothing: null or blank */
	public void appendVoid(String column) {
		text.append("(").append(column).append(" IS NULL OR TRIM(").append(column).append(") = '')");
	}

	public void appendOrderBy(String columns) {
		text.append(" ORDER BY ").append(columns);
	}

	public String getReadableWhereClause() {
		return text.toString();
	}

	public String toString() {
		return home.getClass().getSimpleName() + ": " + text;
	}
}
