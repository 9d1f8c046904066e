// 平台替身：业务异常
package kd.bos.exception;

public class KDBizException extends KDException {
}
