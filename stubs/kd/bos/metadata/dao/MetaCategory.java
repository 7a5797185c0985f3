// Stand-in for the platform's kinds of stored metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form,
    Entity
}
