package com.dramelor.im.protocol;

/**
 * 登录结果：&lt;cim type="loginResp" resp="N" code="0"/&gt;。
 * code 0 成功，9 关闭连接，1 / 20 不处理
 */
public class LoginResponse extends BaseResponse {
}
