package com.fentelin.qxkj.server.bean.school;

/**
 * Hot search words.
 */
public class RspListSearchHot extends BaseRspList<String> {
}
