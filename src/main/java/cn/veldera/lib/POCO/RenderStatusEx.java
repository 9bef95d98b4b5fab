/*
 * Extends RenderStatus with a buffering percent, progress and a title string.
 */
package cn.veldera.lib.POCO;

import com.garnelor.dlna.service.RenderStatus;

public class RenderStatusEx extends RenderStatus {
    public int bufferingPercent;
    public int progress;
    public String titleString;
}
