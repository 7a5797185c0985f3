/*
 * The reply of the natural-language search analysis, read from JSON: an error code and the filter
 * conditions the search text was split into, which FilterContainer turns into filter rows.
 */
package kd.bos.filter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the natural-language search analysis: an error code and the filter conditions the text
 * was split into. Read from JSON, so every property has a setter.
 */
public class NlpAnalysisHttpResponse {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The analysed conditions and the text they came from.
     */
    public static class DataBean {
        private List<FilterBean> filter = new ArrayList<>();
        private String searchContent;

        public List<FilterBean> getFilter() {
            return filter;
        }

        public void setFilter(List<FilterBean> filter) {
            this.filter = filter;
        }

        public String getSearchContent() {
            return searchContent;
        }

        public void setSearchContent(String searchContent) {
            this.searchContent = searchContent;
        }

        /**
         * One condition: the field, the compare type id under cp (or "$" for a custom compare type
         * named by id) and the values.
         */
        public static class FilterBean {
            private String id;
            private String field;
            private String cp;
            private List<String> value = new ArrayList<>();

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getField() {
                return field;
            }

            public void setField(String field) {
                this.field = field;
            }

            public String getCp() {
                return cp;
            }

            public void setCp(String cp) {
                this.cp = cp;
            }

            public List<String> getValue() {
                return value;
            }

            public void setValue(List<String> value) {
                this.value = value;
            }
        }
    }
}
