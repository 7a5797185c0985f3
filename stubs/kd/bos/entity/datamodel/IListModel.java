// Stand-in for the platform's list model: the entity a list shows and the provider that loads its rows.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.IListDataProvider;

public interface IListModel {
    MainEntityType getDataEntityType();

    IListDataProvider getProvider();
}
