package com.fentelin.qxkj.server.bean.user;

import com.fentelin.qxkj.server.bean.school.BaseRspList;

/**
 * 班级团体审批列表
 */
public class RspListApproval extends BaseRspList<MyApprovalData> {

}
