/* Part of the stand-in host: the order-management database, an in-memory H2 in DB2 mode with the schema CARTER. */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class Database {

	private static final AtomicInteger COUNT = new AtomicInteger();

	/** a new database for one environment */
	public static Connection open() {
		try {
			Connection c = DriverManager.getConnection("jdbc:h2:mem:oms" + COUNT.incrementAndGet() + ";MODE=DB2;DB_CLOSE_DELAY=-1", "sa", "");
			c.createStatement().execute("CREATE SCHEMA IF NOT EXISTS CARTER");
			return c;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
