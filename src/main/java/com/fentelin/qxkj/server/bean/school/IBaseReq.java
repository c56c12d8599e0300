/*
 * Request contract pairing an endpoint path with its serialized parameter string.
 */
package com.fentelin.qxkj.server.bean.school;

public interface IBaseReq {
    String getReqParams();

    String getReqUrl();
}
