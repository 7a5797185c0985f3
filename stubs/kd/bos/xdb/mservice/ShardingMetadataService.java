// Stand-in for the platform's sharding metadata service: whether an entity's tables are sharded.
package kd.bos.xdb.mservice;

public interface ShardingMetadataService {
    boolean isXDBEnableByEntity(String entityNumber);
}
