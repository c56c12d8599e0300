/*
 * Response list specialising BaseRspList for SupportToolData items, adding nothing else.
 */
package com.fentelin.qxkj.server.bean.school;

public class RspListSupportTool extends BaseRspList<SupportToolData> {
}
