// Stand-in for the platform's database route: the logical database a statement runs on (all routes share one in-memory database).
package kd.bos.db;

public class DBRoute {
    public static final DBRoute basedata = new DBRoute();
    public static final DBRoute meta = new DBRoute();

    private DBRoute() {
    }
}
