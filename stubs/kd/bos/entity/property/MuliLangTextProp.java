// Stand-in for the platform's multi-language text property.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
}
