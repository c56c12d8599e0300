/*
 * Holds one greenDAO session built from the config map that DaoMaster fills. For each table it
 * clones a DaoConfig, gives the clone its own identity scope of the requested type, builds the DAO
 * on it and registers the DAO under its entity class. Each DAO gets this session as its owner, and
 * clear() empties every per-session scope. Sessions from the same DaoMaster share the database but
 * not their entity caches.
 */
package com.fentelin.qxkj.base.dao;

import android.database.sqlite.SQLiteDatabase;

import com.fentelin.qxkj.base.dao.model.FeedsBean;
import com.fentelin.qxkj.base.dao.model.HttpCacheBean;
import com.fentelin.qxkj.base.dao.model.NoticeBean;
import com.fentelin.qxkj.base.dao.model.PhotoPathBean;
import com.fentelin.qxkj.base.dao.model.PlazaFeedsBean;
import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.base.dao.model.TaskBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; clear() reaches the identity scopes through
     * them.
     */
    private final DaoConfig feedsBeanDaoConfig;
    private final DaoConfig taskBeanDaoConfig;
    private final DaoConfig noticeBeanDaoConfig;
    private final DaoConfig photoPathBeanDaoConfig;
    private final DaoConfig plazaFeedsBeanDaoConfig;
    private final DaoConfig httpCacheDaoConfig;
    private final DaoConfig searchCacheDaoConfig;

    /**
     * Built once in the constructor and handed out by the getters, so every call returns the same
     * DAO for this session.
     */
    private final FeedsBeanDao feedsBeanDao;
    private final TaskBeanDao taskBeanDao;
    private final NoticeBeanDao noticeBeanDao;
    private final PhotoPathBeanDao photoPathBeanDao;
    private final PlazaFeedsBeanDao plazaFeedsBeanDao;
    private final HttpCacheDao httpCacheDao;
    private final SearchCacheDao searchCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map needs an entry for every DAO class, as DaoMaster's constructor registers them; a
        // missing key makes get return null and clone throw. Cloning keeps initIdentityScope from
        // changing the master's shared config.
        feedsBeanDaoConfig = daoConfigMap.get(FeedsBeanDao.class).clone();
        feedsBeanDaoConfig.initIdentityScope(type);

        taskBeanDaoConfig = daoConfigMap.get(TaskBeanDao.class).clone();
        taskBeanDaoConfig.initIdentityScope(type);

        noticeBeanDaoConfig = daoConfigMap.get(NoticeBeanDao.class).clone();
        noticeBeanDaoConfig.initIdentityScope(type);

        photoPathBeanDaoConfig = daoConfigMap.get(PhotoPathBeanDao.class).clone();
        photoPathBeanDaoConfig.initIdentityScope(type);

		plazaFeedsBeanDaoConfig = daoConfigMap.get(PlazaFeedsBeanDao.class)
				.clone();
		plazaFeedsBeanDaoConfig.initIdentityScope(type);

		httpCacheDaoConfig = daoConfigMap.get(HttpCacheDao.class).clone();
		httpCacheDaoConfig.initIdentityScope(type);
        
        searchCacheDaoConfig = daoConfigMap.get(SearchCacheDao.class).clone();
        searchCacheDaoConfig.initIdentityScope(type);
        
		// The DAOs are built only after every config has its identity scope, so each DAO starts
		// with a scope of the requested type.
		feedsBeanDao = new FeedsBeanDao(feedsBeanDaoConfig, this);
		taskBeanDao = new TaskBeanDao(taskBeanDaoConfig, this);
		noticeBeanDao = new NoticeBeanDao(noticeBeanDaoConfig, this);
		photoPathBeanDao = new PhotoPathBeanDao(photoPathBeanDaoConfig, this);
		plazaFeedsBeanDao = new PlazaFeedsBeanDao(plazaFeedsBeanDaoConfig,
				this);
		httpCacheDao = new HttpCacheDao(httpCacheDaoConfig, this);
		searchCacheDao = new SearchCacheDao(searchCacheDaoConfig, this);
		
		// Registering by entity class lets the session's generic insert, load and delete calls
		// find the matching DAO.
		registerDao(FeedsBean.class, feedsBeanDao);
		registerDao(TaskBean.class, taskBeanDao);
		registerDao(NoticeBean.class, noticeBeanDao);
		registerDao(PhotoPathBean.class, photoPathBeanDao);
		registerDao(PlazaFeedsBean.class, plazaFeedsBeanDao);
		registerDao(HttpCacheBean.class, httpCacheDao);
		registerDao(SearchCacheBean.class, searchCacheDao);
	}

    
    /**
     * Empties each table's identity scope, so later loads read rows from the database instead of
     * returning cached objects; the stored rows are untouched.
     */
    public void clear() {
        feedsBeanDaoConfig.getIdentityScope().clear();
        taskBeanDaoConfig.getIdentityScope().clear();
        noticeBeanDaoConfig.getIdentityScope().clear();
        photoPathBeanDaoConfig.getIdentityScope().clear();
		plazaFeedsBeanDaoConfig.getIdentityScope().clear();
		httpCacheDaoConfig.getIdentityScope().clear();
        searchCacheDaoConfig.getIdentityScope().clear();
    }

    public FeedsBeanDao getFeedsBeanDao() {
        return feedsBeanDao;
    }

    public TaskBeanDao getTaskBeanDao() {
        return taskBeanDao;
    }

    public NoticeBeanDao getNoticeBeanDao() {
        return noticeBeanDao;
    }

    public PhotoPathBeanDao getPhotoPathBeanDao() {
        return photoPathBeanDao;
    }

    public PlazaFeedsBeanDao getPlazaFeedsBeanDao() {
		return plazaFeedsBeanDao;
	}

    public HttpCacheDao getHttpCacheDao() {
		return httpCacheDao;
	}

    public SearchCacheDao getSearchCacheDao() {
        return searchCacheDao;
    }
}
