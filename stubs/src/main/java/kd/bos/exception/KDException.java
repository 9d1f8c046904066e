// 平台替身：平台异常
package kd.bos.exception;

public class KDException extends RuntimeException {
}
