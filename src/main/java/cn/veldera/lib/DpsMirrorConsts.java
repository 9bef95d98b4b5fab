/*
 * Holds a single shared request-code constant, 651, for other code.
 */
package cn.veldera.lib;

public class DpsMirrorConsts {
    public static final int RECORD_REQUEST_CODE = 651;
}
