/*
 * Unchecked exception with no state of its own, so callers need not declare it.
 */
package com.qq.e.comm;

final class DownloadCancelledException extends RuntimeException {
}
