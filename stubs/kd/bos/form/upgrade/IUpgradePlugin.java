// Stand-in for the platform's upgrade plugin contract: the hooks the upgrade runner calls around an SQL script.
package kd.bos.form.upgrade;

import kd.bos.service.upgrade.UpgradeResult;

public interface IUpgradePlugin {
    String getClassQualifiedName();

    void setClassQualifiedName(String classQualifiedName);

    UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName);

    UpgradeResult afterExecuteSql(String ver, String iteration, String dbKey, String sqlFileName);
}
