// Stand-in for the platform's parent field of a hierarchical base-data entity: a reference to a row of
// the same entity, whose long numbers join the numbers of the path with a delimiter.
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {
    public String getLongNumberDLM() {
        return ".";
    }
}
