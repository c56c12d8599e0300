package com.fentelin.qxkj.server.bean.school;

/**
 * Answer to joining or giving up a course; callers read nothing from it.
 */
public class RspClassJoin {
}
