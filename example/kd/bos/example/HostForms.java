package kd.bos.example;

import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.query.SchemeQuery;

/**
 * The platform's forms that the list page opens, as far as their closing matters to the page: an
 * F7 list returns the rows picked in it ({"close":[{"primaryKeyValue":…,"billNo":…}]}), and the
 * filter scheme share form ({"close":{"users":[…]}}) stores whom the scheme is shared with, in
 * place of those it was shared with before, then returns.
 */
final class HostForms {
    static final String SHARE_FORM = "bos_filterscheme_share";

    private HostForms() {
    }

    /** Does the closing form's own work and gives the data it returns to its caller. */
    static Object close(FormShowParameter shown, Object returnData) {
        if (shown instanceof ListShowParameter && returnData instanceof JSONArray) {
            return ((JSONArray) returnData).toJavaObject(ListSelectedRowCollection.class);
        }
        if (SHARE_FORM.equals(shown.getFormId()) && returnData instanceof JSONObject) {
            share(shown.getCustomParam("schemeId"), ((JSONObject) returnData).getJSONArray("users").toJavaList(Long.class));
        }
        return returnData;
    }

    private static void share(String schemeId, List<Long> userIds) {
        SchemeQuery query = new SchemeQuery();
        ShareFilterScheme share = query.getSharedScheme(schemeId);
        if (share == null) {
            share = new ShareFilterScheme();
            share.setId(DB.genGlobalLongId());
            share.setSchemeId(schemeId);
            share.setShareTime(new Date());
            BusinessDataWriter.save(OrmUtils.getDataEntityType(ShareFilterScheme.class), new Object[]{share});
        } else {
            BusinessDataWriter.delete(OrmUtils.getDataEntityType(SchemeShareUser.class),
                    query.getSchemeShareUsers(share.getId()).stream().map(SchemeShareUser::getPkId).toArray());
        }
        for (Long userId : userIds) {
            SchemeShareUser shareUser = new SchemeShareUser();
            shareUser.setPkId(DB.genGlobalLongId());
            shareUser.setId(share.getId());
            shareUser.setUserId(userId);
            BusinessDataWriter.save(OrmUtils.getDataEntityType(SchemeShareUser.class), new Object[]{shareUser});
        }
        FilterScheme scheme = query.getScheme(schemeId);
        scheme.setShare(!userIds.isEmpty());
        BusinessDataWriter.save(OrmUtils.getDataEntityType(FilterScheme.class), new Object[]{scheme});
    }
}
