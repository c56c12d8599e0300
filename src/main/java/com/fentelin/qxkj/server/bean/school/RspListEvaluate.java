/*
 * Response list specialising BaseRspList for ClassEvaluateData items, adding nothing else.
 */
package com.fentelin.qxkj.server.bean.school;

public class RspListEvaluate extends BaseRspList<ClassEvaluateData> {
}
