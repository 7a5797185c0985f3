/*
 * The design-time list of the amount fields a bill list shows in more than one currency; BillListAp
 * keeps only the amount fields with a control field and hands it to the BillList.
 */
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.datamodel.MulCurrencyField;

/**
 * Amount fields of a bill list that are shown in more than one currency.
 */
public class MulCurrencyFields implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MulCurrencyField> mulCurrencyFields = new ArrayList<>();

    @CollectionPropertyAttribute(collectionItemPropertyType = MulCurrencyField.class)
    public List<MulCurrencyField> getMulCurrencyFields() {
        return mulCurrencyFields;
    }

    public void setMulCurrencyFields(List<MulCurrencyField> mulCurrencyFields) {
        this.mulCurrencyFields = mulCurrencyFields;
    }
}
