/*
 * Success flag plus error text; building one with isOk false logs errMsg as an error right away.
 */
package cn.veldera.lib.POCO;

import cn.veldera.lib.wozkit.WozLogger;

public class ReturnMsg {

    public ReturnMsg(boolean isOk , String errMsg){
        this.errMsg  = errMsg;
        this.isOk = isOk;
        if(!isOk)
            WozLogger.e(errMsg);
    }

    public boolean isOk;
    public String errMsg;
}
