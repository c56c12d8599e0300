/*
 * Describes a request for a circle's topic list, holding the server URLs and request fields. It
 * can also read cached feeds from local table 1 newest first by photo time, and delete a circle's
 * cached feeds. listFromDb returns at least 20 rows when that many exist, so rows that tie the
 * 20th are kept.
 */
package com.fentelin.qxkj.server.bean.feed;

import com.fentelin.qxkj.base.dao.FeedsBeanDao;
import com.fentelin.qxkj.base.dao.model.FeedsBean;
import com.fentelin.qxkj.base.server.DaoManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ReqFeedsList
{
  public static final int LIST_LATEST = 0;
  public static final int LIST_NEWER = 1;
  public static final int LIST_OLDER = 2;

  public static final String URL = "topic.php?mod=gettopicsbycircleid&cmdcode=74";
  public static final String URL_CIRCLE_MINE = "topic.php?mod=getmytopics&cmdcode=85";
  public static final String URL_CIRCLE_COLLECT = "topic.php?mod=getmytopiccollections&cmdcode=86";
  public static final String URL_TOP = "topic.php?mod=gethottopics&cmdcode=87";

  public long circle_id;
  // 圈子类型
  public int circle_type;

  public int type;
  public String query_pager;
  public String query_orderby;
  public String title;

  public long creuid;

  /** photo_time等于此值，不返回 */
  public long dbdateline;

  /*
   * 客户服务器交换字段
   */
  public long dateline;
  public long graphtime;

  public List<FeedsBean> listFromDb()
  {
    StringBuilder sb = new StringBuilder(" WHERE 1=1");
    // A circle_id of zero or less drops the circle filter, so cached feeds from every circle are
    // read.
    if (circle_id > 0)
    {
      sb.append(" and T.CATID=");
      sb.append(circle_id);
    }
    // With dbdateline zero or less there is no upper bound, so the newest 20 are read.
    if (dbdateline > 0)
    {
      sb.append(" and T.PHOTO_TIME<");
      sb.append(dbdateline);
      sb.append(" order by T.PHOTO_TIME desc limit ");
      sb.append(20);
    }
    else
    {
      sb.append(" order by T.PHOTO_TIME desc limit ");
      sb.append(20);
    }
    List<FeedsBean> beans = DaoManager.getInstance().queryRaw(sb.toString(), 1);
    // Only a full page can lose rows to the limit. Example: the 20th row has photo time 500 and
    // two more rows at 500 exist, so the second read returns 22 rows.
    if (beans.size() == 20)
    {
      // read again down to the 20th entry's photo time, so rows tying it are included
      String where = sb.substring(0, sb.lastIndexOf(" order by"));
      beans = DaoManager.getInstance().queryRaw(
          where + " and T.PHOTO_TIME>=? order by T.PHOTO_TIME desc", 1,
          String.valueOf(beans.get(19).getPhotoTime()));
    }
    if (beans.size() > 20)
    {
      long ptime = beans.get(19).getPhotoTime();
      // drop trailing entries until one shares the photo time of the 20th entry
      for (int i = beans.size() - 1; i >= 20 && beans.get(i).getPhotoTime() != ptime; i--)
      {
        beans.remove(i);
      }
    }
    return beans;
  }

  /**
   * Deletes the cached rows whose Dtype equals circle_type and whose Catid equals circle_id, in
   * the database itself, without detaching entities already loaded.
   */
  public void deleteFromDb()
  {
    QueryBuilder qb = DaoManager.getInstance().queryBuilder(1);
    qb.where(
        qb.and(
            FeedsBeanDao.Properties.Dtype.eq(circle_type),
            FeedsBeanDao.Properties.Catid.eq(circle_id)));
    qb.buildDelete().executeDeleteWithoutDetachingEntities();
  }
}
