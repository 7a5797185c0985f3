/*
 * Where BillListAp would build the runtime metadata of a list form from its design metadata. That
 * build belongs to the platform's metadata deployment, which this code base lacks, so both entry
 * points throw UnsupportedOperationException.
 */
package kd.bos.metadata.list;

import java.util.List;

import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;

/**
 * Builds the runtime form metadata of a list form from its design metadata. That build belongs
 * to the platform's metadata deployment, which this code base does not contain, so both entry
 * points refuse with an explanation instead of producing partial metadata.
 */
final class ListRuntimeMetaBuilder {

    private ListRuntimeMetaBuilder() {
    }

    static void buildList(FormMetadata ownerMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas,
            String runtimeVersion) {
        throw new UnsupportedOperationException("runtime list metadata of " + listMeta.getKey()
                + " is built by the platform's metadata deployment");
    }

    static void buildMobList(FormMetadata ownerMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas,
            String runtimeVersion) {
        throw new UnsupportedOperationException("runtime mobile list metadata of " + listMeta.getKey()
                + " is built by the platform's metadata deployment");
    }
}
