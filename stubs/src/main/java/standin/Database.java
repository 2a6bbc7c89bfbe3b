/* Part of the stand-in host: the order-management database, an in-memory H2 in DB2 mode with the schema CARTER, one per
 * environment. It holds the host's tables the code queries (standin/host-schema.sql), the project's own tables and
 * sequences (db/extn-schema.sql, shipped with the main code) and the rows of <host-dir>/data.sql where that exists.
 * The connection rewrites DB2's labeled durations ("sysdate - 5 Days", "current timestamp - CAST(? AS INTEGER) days"),
 * which H2 lacks, to H2's DATEADD; nothing else is rewritten. Row and Home are the entity layer the *DBHome and *Base
 * stand-ins share: a table row with its values by column name, read and written through the environment's connection. */
package standin;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.yantra.yfc.dblayer.PLTQueryBuilder;
import com.yantra.yfc.dblayer.YFCDBContext;
import com.yantra.yfc.util.YFCException;

public class Database {

	/** the host's tables, in the stand-in */
	public static final String HOST_SCHEMA = "standin/host-schema.sql";
	/** the project's own tables and sequences, in the main code */
	public static final String PROJECT_SCHEMA = "db/extn-schema.sql";

	private static final AtomicInteger COUNT = new AtomicInteger();

	/** DB2's labeled duration in days, on the current time */
	private static final Pattern DURATION = Pattern.compile(
			"\\b(?:sysdate|current\\s+timestamp|current_timestamp)\\s*-\\s*(\\d+|CAST\\s*\\(\\s*\\?\\s*AS\\s+INTEGER\\s*\\))\\s*days?\\b",
			Pattern.CASE_INSENSITIVE);

	/** a new database for one environment: the schemas, then the host folder's data.sql */
	public static Connection open() {
		try {
			// A new in-memory H2 database is created on each call. Without DB_CLOSE_DELAY, H2
			// drops it when its last connection closes. Unlike the host's DB2, nothing written
			// here outlasts the environment that opened it.
			Connection c = DriverManager.getConnection("jdbc:h2:mem:oms" + COUNT.incrementAndGet() + ";MODE=DB2", "sa", "");
			try (Statement s = c.createStatement()) {
				s.execute("CREATE SCHEMA IF NOT EXISTS CARTER");
				s.execute("SET SCHEMA CARTER");
				runScript(s, "classpath:/" + HOST_SCHEMA);
				if (Database.class.getClassLoader().getResource(PROJECT_SCHEMA) != null) {
					runScript(s, "classpath:/" + PROJECT_SCHEMA);
				}
				File data = Host.folder() == null ? null : new File(Host.folder(), "data.sql");
				if (data != null && data.isFile()) {
					runScript(s, data.getAbsolutePath());
				}
			}
			return wrap(c);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void runScript(Statement s, String path) throws SQLException {
		s.execute("RUNSCRIPT FROM '" + path.replace("'", "''") + "' CHARSET 'UTF-8'");
	}

	/** the statement as H2 takes it: DB2's "<now> - N days" becomes DATEADD */
	public static String rewrite(String sql) {
		if (sql == null) {
			return null;
		}
		Matcher m = DURATION.matcher(sql);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement("DATEADD(DAY, -(" + m.group(1) + "), CURRENT_TIMESTAMP)"));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** the connection, with the SQL text of each statement rewritten before H2 sees it */
	static Connection wrap(final Connection c) {
		return (Connection) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						String name = m.getName();
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (name.equals("prepareStatement") || name.equals("prepareCall") || name.equals("nativeSQL"))) {
							args[0] = rewrite((String) args[0]);
						}
						Object result = call(c, m, args);
						if (result instanceof Statement && !(result instanceof PreparedStatement)) {
							return wrap((Statement) result, (Connection) proxy);
						}
						return result;
					}
				});
	}

	static Statement wrap(final Statement s, final Connection connection) {
		return (Statement) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] { Statement.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getConnection")) {
							return connection;
						}
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (m.getName().startsWith("execute") || m.getName().equals("addBatch"))) {
							args[0] = rewrite((String) args[0]);
						}
						return call(s, m, args);
					}
				});
	}

	static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** one row of a table as the entity layer holds it: its values by column name */
	public static class Row {
		final Map<String, Object> values = new LinkedHashMap<String, Object>();

		protected String getString(String column) {
			Object v = values.get(column);
			return v == null ? null : v.toString();
		}

		/** the values by column name */
		protected Map<String, Object> values() {
			return values;
		}

		protected void set(String column, Object value) {
			values.put(column, value);
		}

		/** sets the column of an XML attribute name: "AddressLine1" is ADDRESS_LINE1, "EMailID" is EMAILID */
		public void setAttrForXMLName(String xmlName, String value) {
			for (String column : values.keySet()) {
				if (column.replace("_", "").equalsIgnoreCase(xmlName)) {
					values.put(column, value);
					return;
				}
			}
			throw new YFCException("no column for the attribute " + xmlName);
		}

		public String toString() {
			return getClass().getSimpleName() + values;
		}
	}

	/** a table of the entity layer, with its primary key column */
	public static class Home<T extends Row> {
		private final String table;
		private final String key;
		private final Supplier<T> rows;

		public Home(String table, String key, Supplier<T> rows) {
			this.table = "CARTER." + table;
			this.key = key;
			this.rows = rows;
		}

		/** the row of the key, locked for update; null when there is none */
		public T selectWithPKForUpd(YFCDBContext ctx, String pk) {
			List<T> list = select(ctx, "SELECT * FROM " + table + " WHERE " + key + " = ? FOR UPDATE", 1, pk);
			return list.isEmpty() ? null : list.get(0);
		}

		/** writes the row's values to the rows the query's where clause selects; answers how many */
		public int updateWithWhere(YFCDBContext ctx, Row row, PLTQueryBuilder qry) {
			return update(ctx, row, qry.getReadableWhereClause(), new Object[0]);
		}

		/** writes the row's values to the row of its key */
		public void update(YFCDBContext ctx, Row row) {
			update(ctx, row, "WHERE " + key + " = ?", new Object[] { row.values.get(key) });
		}

		public List<T> listWithWhere(YFCDBContext ctx, PLTQueryBuilder qry, int maxRows) {
			return select(ctx, "SELECT * FROM " + table + " " + qry.getReadableWhereClause(), maxRows);
		}

		public int countWithWhere(YFCDBContext ctx, PLTQueryBuilder qry) {
			try (Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table + " " + qry.getReadableWhereClause())) {
				rs.next();
				return rs.getInt(1);
			} catch (SQLException e) {
				throw new YFCException(e);
			}
		}

		private int update(YFCDBContext ctx, Row row, String where, Object[] whereValues) {
			StringBuilder sql = new StringBuilder("UPDATE " + table + " SET ");
			List<Object> params = new ArrayList<Object>();
			for (Map.Entry<String, Object> e : row.values.entrySet()) {
				if (!e.getKey().equals(key)) {
					sql.append(params.isEmpty() ? "" : ", ").append(e.getKey()).append(" = ?");
					params.add(e.getValue());
				}
			}
			sql.append(' ').append(where);
			for (Object v : whereValues) {
				params.add(v);
			}
			try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql.toString())) {
				for (int i = 0; i < params.size(); i++) {
					ps.setObject(i + 1, params.get(i));
				}
				return ps.executeUpdate();
			} catch (SQLException e) {
				throw new YFCException(e);
			}
		}

		/** the rows a statement selects, at most maxRows of them (0: all) */
		public List<T> select(YFCDBContext ctx, String sql, int maxRows, Object... params) {
			List<T> list = new ArrayList<T>();
			try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
				ps.setMaxRows(Math.max(maxRows, 0));
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
				try (ResultSet rs = ps.executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next()) {
						T row = rows.get();
						for (int i = 1; i <= md.getColumnCount(); i++) {
							row.values.put(md.getColumnLabel(i), rs.getObject(i));
						}
						list.add(row);
					}
				}
			} catch (SQLException e) {
				throw new YFCException(e);
			}
			return list;
		}
	}
}
