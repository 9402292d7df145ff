/*
 * Stand-in for the CMMusic billing SDK's business (payment type) info (the SDK is not served here).
 * Only the SDK's own order views, which stay out of the build, use it; the type is all they name.
 */
package com.cmsc.cmmusic.common.data;

public class BizInfo {
}
