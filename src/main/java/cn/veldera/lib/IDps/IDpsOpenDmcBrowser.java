/*
 * Callback contract for an int service status, DlnaDevice status changes, and container file
 * counts given as update id, start index, total and returned.
 */
package cn.veldera.lib.IDps;

import com.garnelor.dlna.service.DlnaDevice;

public interface IDpsOpenDmcBrowser {

    void DMCServiceStatusNotify(int status);

    void DlnaDeviceStatusNotify(DlnaDevice device);

    void DlnaFilesNotify(String containerName,
                         int updateID,int startIndex,
                         int totalCount,int countReturned);

}
