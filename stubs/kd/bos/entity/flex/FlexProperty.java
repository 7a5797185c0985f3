// Stand-in for the platform's flex dimension: one dimension of a flex type, stored in the flex value row under flexField.
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.LocaleString;

public class FlexProperty {
    private String number;
    private LocaleString name;
    private String flexField;
    private String valueType;
    private String valueSource;
    private String dataType;
    private DisplayStyle displayStyle;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getGLName() {
        return number;
    }

    public String getFlexField() {
        return flexField;
    }

    public void setFlexField(String flexField) {
        this.flexField = flexField;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(DisplayStyle displayStyle) {
        this.displayStyle = displayStyle;
    }

    public static class DisplayStyle {
        private DisplayProperty displayProperty;
        private String cusDisplayProperty;

        public DisplayProperty getDisplayProperty() {
            return displayProperty;
        }

        public void setDisplayProperty(DisplayProperty displayProperty) {
            this.displayProperty = displayProperty;
        }

        public String getCusDisplayProperty() {
            return cusDisplayProperty;
        }

        public void setCusDisplayProperty(String cusDisplayProperty) {
            this.cusDisplayProperty = cusDisplayProperty;
        }
    }

    public enum DisplayProperty {
        NUMBER("1", "number"),
        NUMBER_NAME("2", "number,name"),
        NAME("3", "name");

        private final String value;
        private final String props;

        DisplayProperty(String value, String props) {
            this.value = value;
            this.props = props;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return props;
        }
    }
}
