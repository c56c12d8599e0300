/*
 * Singleton store for classroom data kept on the device. It reads cached HTTP responses through
 * the inherited cache helpers, keyed by request url and params, and manages search-history rows
 * through DaoManager. The age-filter and class-list readers only find data that the network
 * loaders in ClassService have saved under the same url and params.
 */
package com.fentelin.qxkj.server;

import android.text.TextUtils;

import com.fentelin.qxkj.base.dao.SearchCacheDao;
import com.fentelin.qxkj.base.dao.model.HttpCacheBean;
import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.DaoManager;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.server.bean.school.ClassFilterAge;
import com.fentelin.qxkj.server.bean.school.ReqClassList;
import com.fentelin.qxkj.server.bean.school.RspFilterAgeList;
import com.fentelin.qxkj.server.bean.school.RspListClass;

import java.util.ArrayList;
import java.util.List;

public class ClassRepository extends BaseCacheRepository {
    private static ClassRepository instance ;
    private ClassRepository() {

    }

    /**
     * Lazily creates the single instance on the first call; every later call returns that same
     * object.
     */
    public static ClassRepository getInstance() {
        if (instance == null) {
            instance = new ClassRepository() ;
        }
        return instance ;
    }

    public List<ClassFilterAge> getAgeFilters() {
        // Uses the same url and null params that loadAgeFilter saves under, and returns null when
        // nothing is cached.
        RspFilterAgeList rspAgeList = readCache("classroom.php?mod=agelist&cmdcode=110", null, RspFilterAgeList.class);
        if (rspAgeList != null) {
            return rspAgeList.getList();
        }
        return null;
    }

    /**
     * Rows matching the type come newest first, because they are ordered by creation time
     * descending.
     */
    public List<SearchCacheBean> getSearchHistory(int type) {
        return DaoManager.getInstance().queryBuilder(7).where(SearchCacheDao.Properties.Type.eq(type))
                .orderDesc(SearchCacheDao.Properties.CreateTime)
                .build().list();
    }

    public void saveSearchHistory(SearchCacheBean searchCache) {
        DaoManager.getInstance().save(7, searchCache, false);
    }

    public void deleteSearchHistoryByText(String text) {
        // 转义单引号，避免拼接出的 SQL 出错
        String escapedText = text == null ? null : text.replace("'", "''");
        String sql = String.format("DELETE FROM %s WHERE %s = '%s'",
                DaoManager.getInstance().getTableName(7),
                SearchCacheDao.Properties.SearchText.columnName, escapedText);
        AppLogger.d("excSql ==> " + sql);
        DaoManager.getInstance().execSql(7, sql);
    }

    /**
     * The type is formatted with %d as a bare integer, so no quoting is needed, unlike
     * deleteSearchHistoryByText.
     */
    public void deleteSearchHistoryByType(int type) {
        String sql = String.format("DELETE FROM %s WHERE %s = %d",
                DaoManager.getInstance().getTableName(7),
                SearchCacheDao.Properties.Type.columnName, type);
        AppLogger.d("excSql ==> " + sql);
        DaoManager.getInstance().execSql(7, sql);
    }

    /**
     * Looks up the raw cached JSON for this request's url and params and parses it into
     * RspListClass; an absent entry or empty data returns null.
     */
    public List<ClassData> getClassListFromCache(ReqClassList reqClassList) {
        HttpCacheBean httpCacheBean = getCacheBean(reqClassList.getReqUrl(), reqClassList.getReqParams());
        if (httpCacheBean != null && httpCacheBean.getData() != null
                && !TextUtils.isEmpty(httpCacheBean.getData())) {
            RspListClass classList = GsonManager.getInstance().getGson().fromJson(httpCacheBean.getData(), RspListClass.class);
            return (ArrayList<ClassData>) classList.getList();
        }
        return null;
    }

    /**
     * Returns data only when a MY_COURSE list was earlier saved under exactly the params this
     * fresh request builds.
     */
    public List<ClassData> getMyCourses() {
        ReqClassList reqClassList = new ReqClassList(ReqClassList.ClassListType.MY_COURSE);
        return getClassListFromCache(reqClassList);
    }

}
