/*
 * Routes list-column operations (compare types, search filters, sorting, data packaging and popup
 * parameters) to a column service that is chosen for each column. Each public method gets a
 * ServiceMeta from ColumnMetaFactory, looks up a DispatchService for its app id and builds a
 * factory class name from the cloud and app ids. It then invokes the remote method of the same
 * name, passing the argument in a one-element array, and casts the result. Failures are handled in
 * three ways. The compare-type lookups log the error and return null. search and sort always throw
 * a KDBizException. packageData and getFormShowParameter rethrow only a KDBizException and return
 * null for anything else.
 */
package kd.bos.list;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.list.column.ComboSearchValue;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.list.column.SortValue;
import kd.bos.list.service.ListFormShowParameterIn;
import kd.bos.list.service.PackageDataServiceIn;
import kd.bos.list.service.PackageDataServiceResults;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

/**
 * 
 * 列表列比较的帮助类，内容对应一些方法调用列服务的方法实现
 * 
 */
public class ListColumnCompareServiceHelper {
	
	/**
	 * The class has only static members, so it is never instantiated.
	 */
	private ListColumnCompareServiceHelper() {
		super();
	}
	
	/**
	 * 
	 * 调用列服务方法，获取列配置的比较类型 。
	 * @param listColumnMeta 列相关信息。
	 * @return 列的比较类型，调用失败时返回 null
	 */
	static ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta) {
		try {
			ColumnMetaFactory.ServiceMeta  serviceMeta = ColumnMetaFactory.getServiceMeta(listColumnMeta);
			// The method name string must match the remote service's method; a wrong result type
			// raises ClassCastException, which the catch below turns into null.
			return (ListColumnCompares) (getDispatchService(serviceMeta.getAppId())
					.invoke(getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()),
							serviceMeta.getServiceName(), "getListColumnCompares", new Object[] {listColumnMeta}));
		} catch (Exception e) {
			// Any failure (meta resolution, lookup, invoke or cast) is logged and swallowed, so
			// callers must treat null as "no compare types available".
			Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
			logger.error(e);
			return null;
		}
	}

	/* *
	 * <p>获取快速过滤方案中列对应的可比较类型。</p>
	 * @param listColumnMeta  列相关信息。
	 */
	public static ListColumnCompares getSchemeFilterColumnCompares(ListColumnMeta listColumnMeta) {
		try {
			ColumnMetaFactory.ServiceMeta  serviceMeta = ColumnMetaFactory.getServiceMeta(listColumnMeta);
			return  (ListColumnCompares) (getDispatchService(serviceMeta.getAppId())
					.invoke(getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()),
							serviceMeta.getServiceName(), "getSchemeFilterColumnCompares", new Object[] {listColumnMeta}));
		} catch (Exception e) {
			Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
			logger.error(e);
			return null;
		}
	}
	
	/* *
	 * <p>根据用户录入的值，构造一个过滤QFilter对象。</p>
	 * @param comboSearchValue	用户输入的值对象。
	 * @return  QFilter对象。
	 */
	public static QFilter search(ComboSearchValue comboSearchValue) {
		try {
			// A null getListColumnMeta() result fails inside this try, so it is also reported as a
			// KDBizException rather than an NPE.
			ColumnMetaFactory.ServiceMeta  serviceMeta = ColumnMetaFactory.getServiceMeta(comboSearchValue.getListColumnMeta());
			return (QFilter) (getDispatchService(serviceMeta.getAppId()).invoke(
					getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()), serviceMeta.getServiceName(), "search",
					new Object[] { comboSearchValue }));
		} catch (Exception e) {
			Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
			logger.error(e);
			// 这里为了将异常继续向上抛给前端 ，所以单独处理
			if (e instanceof KDBizException) {
				// A business exception is rethrown unchanged so its own message reaches the front
				// end; any other failure is wrapped with a generic localized message, so search
				// never returns null on error.
				throw e;
			}
			throw new KDBizException(e, new ErrorCode("ListColumnCompareServiceSearchError",
					ResManager.loadKDString("调用业务处理的微服务出现错误，具体错误请查看日志。", "ListColumnCompareServiceHelper_0",
							"bos-form-core")));
		}
	}
	
	
	/* *
	 * 对列表中列值排序。
	 * @param sortValue 排序值。
	 * @see SortValue
	 */
	public static String sort(SortValue sortValue) {
		try {
			ColumnMetaFactory.ServiceMeta  serviceMeta = ColumnMetaFactory.getServiceMeta(sortValue.getListColumnMeta());
			return (String) (getDispatchService(serviceMeta.getAppId()).invoke(
					getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()), serviceMeta.getServiceName(), "sort",
					new Object[] { sortValue }));
		} catch (Exception e) {
			Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
			logger.error(e);
			// 这里为了将异常继续向上抛给前端 ，所以单独处理
			if (e instanceof KDBizException) {
				throw e;
			}
			// Sort failures reuse the same error code name and message as search.
			throw new KDBizException(e, new ErrorCode("ListColumnCompareServiceSearchError",
					ResManager.loadKDString("调用业务处理的微服务出现错误，具体错误请查看日志。", "ListColumnCompareServiceHelper_0",
							"bos-form-core")));
		}
	}
	
	/*
	 * 封装列数据以便在前端界面上以一种用户可以操作的方式
	 * 类似某一列可以外链到另一个列表或弹出一个下拉列表
	 */
	public static PackageDataServiceResults packageData(PackageDataServiceIn packageDataServiceIn) {	
		// Columns with no column service name skip the remote call entirely and get null, the same
		// result as a non-business failure below.
		if (packageDataServiceIn.getAbstractColumnDesc().getColumnServiceName() == null) {
			return null;
		}
		try {
			// Only the column service name is known here, so a ListColumnMeta is built from it
			// just to resolve the service.
			ColumnMetaFactory.ServiceMeta  serviceMeta = ColumnMetaFactory.getServiceMeta(ListColumnMeta
					.create(packageDataServiceIn.getAbstractColumnDesc().getColumnServiceName()));
			return (PackageDataServiceResults) (getDispatchService(serviceMeta.getAppId()).invoke(
					getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()),
					serviceMeta.getServiceName(), "packageData", new Object[] { packageDataServiceIn }));
		} catch (Exception e) {
			Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
			logger.error(e);
			// Only business exceptions reach the caller; everything else degrades to null, so
			// callers must handle null.
			if (e instanceof KDBizException) {
				throw e;
			}
			return null;
		}
	}
	
	/*
	 * 获取的弹出窗口参数
	 */
	public static FormShowParameter getFormShowParameter(ListFormShowParameterIn listFormShowParameterIn) {
		try {
			ColumnMetaFactory.ServiceMeta  serviceMeta = ColumnMetaFactory.getServiceMeta(ListColumnMeta
					.create(listFormShowParameterIn.getColumnServiceName()));
			return (FormShowParameter) (getDispatchService(serviceMeta.getAppId()).invoke(
					getFactory(serviceMeta.getCloudId(), serviceMeta.getAppId()),
					serviceMeta.getServiceName(), "getFormShowParameter", new Object[] { listFormShowParameterIn }));
		} catch (Exception e) {
			Log logger = LogFactory.getLog(ListColumnCompareServiceHelper.class);
			logger.error(e);
			if (e instanceof KDBizException) {
				throw e;
			}
			return null;
		}
	}

	private static DispatchService getDispatchService(String appId) {
		// The app id is first mapped through ServiceLookup.getServiceAppId before the
		// DispatchService is looked up.
		return (DispatchService) ServiceLookup.lookup(DispatchService.class, getServiceAppId(appId));
	}

	
	private static String getServiceAppId(String appId) {
		return ServiceLookup.getServiceAppId(appId);
	}

	private static String getFactory(String cloudId, String appId) {
		// For example, a blank cloudId with appId "bos" gives "kd.bos.service.ServiceFactory", and
		// cloudId "x" with appId "y" gives "kd.x.y.servicehelper.ServiceFactory".
		if (StringUtils.isBlank(cloudId) && "bos".equals(appId)) {
			return "kd.bos.service.ServiceFactory";
		}
		return String.format("kd.%s.%s.servicehelper.ServiceFactory", cloudId, appId);
	}
	
}
