package com.dramelor.im.protocol;

/**
 * 心跳应答：&lt;cim type="checkResult" resp="N"/&gt;
 */
public class CheckResultResponse extends BaseResponse {
}
