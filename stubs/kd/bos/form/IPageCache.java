// Stand-in for the platform's page cache: string and object entries kept per page.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    <T> T getBigObject(String key);

    void putBigObject(String key, Object value);

    void removeBigObject(String key);
}
