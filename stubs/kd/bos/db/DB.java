// Stand-in for the platform's database access: runs the given SQL and parameters (bound with their declared JDBC types) on one in-memory H2 database whose tables come from stubs/db-schema.sql.
package kd.bos.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1";
    private static final String SCHEMA = "db-schema.sql";
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
    private static boolean schemaLoaded;

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    /**
     * The route argument is ignored in this stub: update, execute and query all run on the one
     * in-memory database, whereas the platform uses the route to choose which database a statement
     * goes to.
     */
    public static int update(DBRoute route, String sql) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, null)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    public static boolean execute(DBRoute route, String sql, kd.bos.dataentity.SqlParameter[] params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    public static <T> T query(DBRoute route, String sql, kd.bos.dataentity.SqlParameter[] params, ResultSetHandler<T> handler) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, kd.bos.dataentity.SqlParameter[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object value = params[i].getValue();
                ps.setObject(i + 1, value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value,
                        params[i].getDbType());
            }
        }
        return ps;
    }

    private static synchronized Connection connect() throws SQLException {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("H2 driver not on the classpath", e);
        }
        Connection con = DriverManager.getConnection(URL);
        if (!schemaLoaded) {
            try (Statement st = con.createStatement()) {
                for (String ddl : readSchema().split(";")) {
                    if (!ddl.trim().isEmpty()) {
                        st.execute(ddl);
                    }
                }
            }
            schemaLoaded = true;
        }
        return con;
    }

    private static String readSchema() throws SQLException {
        try (InputStream in = DB.class.getClassLoader().getResourceAsStream(SCHEMA)) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            Path file = Paths.get("stubs", SCHEMA);
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("Cannot read " + SCHEMA, e);
        }
    }
}
