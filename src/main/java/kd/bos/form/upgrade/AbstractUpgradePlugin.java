/*
 * Gives upgrade plugins a base implementation. It holds a class-qualified name and an upgrade
 * strategy that starts as a StandUpgradeStrategy. Both SQL hooks return a fresh default
 * UpgradeResult, so a subclass overrides only the hook it needs.
 */
package kd.bos.form.upgrade;

import kd.bos.metadata.upgrade.StandUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractUpgradePlugin implements IUpgradePlugin {

	/**
	 * Preset so getStrategy returns a usable strategy unless setStrategy is later handed null.
	 */
	private UpgradeStrategy strategy = new StandUpgradeStrategy();

    private String classQualifiedName;

    @Override
    public String getClassQualifiedName() {
        return classQualifiedName;
    }

    @Override
    public void setClassQualifiedName(String classQualifiedName) {
        this.classQualifiedName = classQualifiedName;
    }

    /**
     * 获得升级的策略
     */
    public UpgradeStrategy getStrategy() {
        return strategy;
    }

    /**
     * 设置升级的策略
     */
    public void setStrategy(UpgradeStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * 这个方法会在执行升级脚本前被调用， 可以重写此方法，在方法中实现在执行sql前的业务处理
     */
    @Override
    public kd.bos.service.upgrade.UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName){
        // Each call builds a new default-constructed result, so callers never share one instance
        // between hook calls.
        return new kd.bos.service.upgrade.UpgradeResult();
    }

    /**
     * 这个方法会在执行升级脚本后被调用， 可以重写此方法，在方法中实现在执行sql后进行业务处理
     */
    @Override
    public kd.bos.service.upgrade.UpgradeResult afterExecuteSql(String ver, String iteration, String dbKey, String sqlFileName){
        return new kd.bos.service.upgrade.UpgradeResult();
    }

}
