/*
 * Ties seven greenDAO table classes into one schema at version 1. Static helpers create or drop
 * every table. The open helpers create the tables on first open and hand upgrades to
 * DaoTableDropper. The master registers each DAO class so that newSession can build DaoSession
 * objects over the same database and config map. A caller opens the database through an OpenHelper
 * subclass, wraps it in a DaoMaster, then asks it for sessions.
 */
package com.fentelin.qxkj.base.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fentelin.qxkj.base.server.DaoTableDropper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on databases stored at a
	 * lower version.
	 */
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		// The order here matches dropAllTables, onUpgrade and the constructor's registrations, so
		// a new DAO has to be added to all four lists to take part in the schema.
		FeedsBeanDao.createTable(db, ifNotExists);
		TaskBeanDao.createTable(db, ifNotExists);
		NoticeBeanDao.createTable(db, ifNotExists);
		PhotoPathBeanDao.createTable(db, ifNotExists);
		PlazaFeedsBeanDao.createTable(db, ifNotExists);
		HttpCacheDao.createTable(db, ifNotExists);
		SearchCacheDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		FeedsBeanDao.dropTable(db, ifExists);
		TaskBeanDao.dropTable(db, ifExists);
		NoticeBeanDao.dropTable(db, ifExists);
		PhotoPathBeanDao.dropTable(db, ifExists);
		PlazaFeedsBeanDao.dropTable(db, ifExists);
		HttpCacheDao.dropTable(db, ifExists);
		SearchCacheDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false means plain CREATE without IF NOT EXISTS, which fits because SQLiteOpenHelper
			// calls onCreate only for a brand-new database.
			createAllTables(db, false);
		}
	}

	/**
	 * Open helper that hands schema upgrades to {@link DaoTableDropper}.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
					+ " by dropping all tables");
			// Passes every DAO class, in the same order as dropAllTables, to the shared
			// DaoTableDropper instance.
			DaoTableDropper.getInstance().dropTables(db, FeedsBeanDao.class, TaskBeanDao.class, NoticeBeanDao.class, PhotoPathBeanDao.class, PlazaFeedsBeanDao.class, HttpCacheDao.class, SearchCacheDao.class);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(FeedsBeanDao.class);
		registerDaoClass(TaskBeanDao.class);
		registerDaoClass(NoticeBeanDao.class);
		registerDaoClass(PhotoPathBeanDao.class);
		registerDaoClass(PlazaFeedsBeanDao.class);
		registerDaoClass(HttpCacheDao.class);
		registerDaoClass(SearchCacheDao.class);
	}

	@Override
	public DaoSession newSession() {
		// The default session uses IdentityScopeType.Session, so that session caches the entities
		// it loads by key.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
