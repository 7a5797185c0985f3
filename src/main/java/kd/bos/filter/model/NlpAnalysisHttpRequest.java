/*
 * Holds the request beans of the natural-language search analysis: EntityMeta, the searched entity,
 * and its FieldBeans, which FilterContainer.buildEntityMeta and ViewCommonUtil fill.
 */
package kd.bos.filter.model;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Request data for the natural-language search analysis: the entity and the fields a text may be
 * matched against.
 */
public class NlpAnalysisHttpRequest {

    private NlpAnalysisHttpRequest() {
    }

    /**
     * The searched entity with its filterable fields.
     */
    public static class EntityMeta {
        private String fieldCaption;
        private String name;
        private List<FieldBean> field;

        public String getFieldCaption() {
            return fieldCaption;
        }

        public void setFieldCaption(String fieldCaption) {
            this.fieldCaption = fieldCaption;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<FieldBean> getField() {
            return field;
        }

        public void setField(List<FieldBean> field) {
            this.field = field;
        }

        /**
         * One field: its name, caption, value type, combo items and, when asked for, compare types.
         */
        public static class FieldBean {
            private final String fieldName;
            private final LocaleString fieldCaption;
            private final String type;
            private final List<?> items;
            private final List<?> compareTypes;

            public FieldBean(String fieldName, LocaleString fieldCaption, String type, List<?> items,
                    List<?> compareTypes) {
                this.fieldName = fieldName;
                this.fieldCaption = fieldCaption;
                this.type = type;
                this.items = items;
                this.compareTypes = compareTypes;
            }

            public String getFieldName() {
                return fieldName;
            }

            public LocaleString getFieldCaption() {
                return fieldCaption;
            }

            public String getType() {
                return type;
            }

            public List<?> getItems() {
                return items;
            }

            public List<?> getCompareTypes() {
                return compareTypes;
            }
        }
    }
}
