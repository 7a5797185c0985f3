/*
 * Base form plugin for editing the parameters of an inserted function. By default it accepts any
 * setting and produces "<funcid>()". Its helpers read custom parameters from this form's show
 * parameter or from the parent view's show parameter.
 */
package kd.bos.form.func;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.annotation.SdkPublic;

/**
 * 引入函数后做一些参数配置的编辑插件基类 
 * 如果要针对特定的函数实现对应的编辑功能，请继承这个类并实现对应方法。
 */
@SdkPublic
public class AbstractFuncParamPlugIn extends AbstractFormPlugin implements IFuncParamEditor {

	@Override
	public Boolean checkSetting(StringBuilder msgBuilder) {
		// Always accepts and leaves msgBuilder empty; subclasses override this to validate.
		return true;
	}

	@Override
	public String getSetting() {
		// For example, funcid "SUM" gives "SUM()", and a missing funcid gives "()".
		return getFuncId() + "()";
	}

	/**
	 * 返回当前表达式使用的功能函数的功能标识
	 */
	protected String getFuncId() {
		Object funcId = getView().getFormShowParameter().getCustomParam("funcid");
		if (funcId == null) {
			return "";
		}
		return String.valueOf(funcId);
	}

	/**
	 * 获取父页面上所有可用变量
	 */
	protected TreeNode getVarNodes(){
		// Returns null when there is no parent view or no "vars" parameter; otherwise it parses
		// the parameter's string form as JSON.
		IFormView parentView = getView().getParentViewNoPlugin();
		if ( parentView == null ) {
			return null;
		}
		Object jsonNode = parentView.getFormShowParameter().getCustomParam("vars");
		if (jsonNode == null) {
			return null;
		}
		return SerializationUtils.fromJsonString(String.valueOf(jsonNode), TreeNode.class);
	}
	/**
	 * 获取父页面上选中的实体标识
	 */
	protected String getEntityNumber(){
		IFormView parentView = getView().getParentViewNoPlugin();
		if ( parentView == null ) {
			return null;
		}
		Object entityNumber = parentView.getFormShowParameter().getCustomParam("entitynumber");
		if ( entityNumber == null ) {
			return null;
		}
		return String.valueOf(entityNumber);
	}
	
	/**
	 * 获取父页面上所有动态实体
	 */
	protected List<Map<String,Object>> getEntityItems() {
		IFormView parentView = getView().getParentViewNoPlugin();
		if ( parentView == null ) {
			return null;
		}
		// An unchecked cast; returns null when "entityItems" is absent.
		List<Map<String,Object>> entityItems = (List<Map<String,Object>>)parentView.getFormShowParameter().getCustomParams().get("entityItems");
		
		return entityItems;
	}

	/**
	 * 获取传递到父页面的自定义参数设置
	 */
	protected Map<String,Object> getCustParams() {
		IFormView parentView = getView().getParentViewNoPlugin();
		if ( parentView == null ) {
			// Returns an empty map when there is no parent view, unlike the sibling helpers, which
			// return null.
			return new HashMap<>();
		}
		return parentView.getFormShowParameter().getCustomParams();
	}
}
