// Stand-in for the platform's developer (ISV) information of this environment.
package kd.bos.isv;

public class ISVService {
    private static final ISVInfo INFO = new ISVInfo("sample");

    public static ISVInfo getISVInfo() {
        return INFO;
    }

    public static class ISVInfo {
        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
