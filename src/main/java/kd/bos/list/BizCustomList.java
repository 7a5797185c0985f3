/*
 * Container that lets business code raise item clicks on its own listeners. itemClick serializes
 * the ID map to JSON and passes it to beforeItemClick on every registered listener. It then stops
 * if the event was cancelled, and otherwise sends a new event to itemClick on every listener, in
 * the order they were added.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.sdk.annotation.SdkPublic;

/**
 * 业务自定义列表
 */
@SdkPublic
public class BizCustomList extends Container
{

	protected List<ItemClickListener> customItemClickListeners= new ArrayList<ItemClickListener>();
	
	public void addCustomListListener(ItemClickListener listener) {
		this.customItemClickListeners.add(listener);
	}
	
	/**
	 *  业务触发点击事件
	 * @param id 业务数据标识
	 * @param operationKey　操作key
	 */
	public void itemClick(Map<?, ?> id, String operationKey)
	{
			BeforeItemClickEvent evt = new BeforeItemClickEvent(this,SerializationUtils.toJsonString(id),operationKey);
			this.fireBeforeItemClick(evt);
			
			// Cancellation is read only after all listeners have seen the event, so any one of
			// them can stop the click.
			if(evt.isCancel()){
				return;
			}
			
			ItemClickEvent itemClickEvent = new ItemClickEvent(this,SerializationUtils.toJsonString(id),operationKey);
			this.fireItemClick(itemClickEvent);
	}
	
	/**
	 * 触发监听事件
	 * @param e
	 */
	private void fireBeforeItemClick(BeforeItemClickEvent e){
		for(ItemClickListener l : this.customItemClickListeners) {
			l.beforeItemClick(e);
		}
	}
	
	/**
	 * 触发监听事件
	 * @param e
	 */
	private void fireItemClick(ItemClickEvent e){
		for(ItemClickListener l : this.customItemClickListeners) {
			l.itemClick(e);
		}
	}
	
}
