// Stand-in for the platform's sharding metadata service: the in-memory store shards no entity.
package kd.bos.xdb.mservice;

public class ShardingMetadataServiceImpl implements ShardingMetadataService {
    @Override
    public boolean isXDBEnableByEntity(String entityNumber) {
        return false;
    }
}
