/*
 * Command of type 5 that asks the DMS service to start or stop the DMS.
 */
package com.garnelor.application;

import android.os.RemoteException;

import com.garnelor.dlna.service.IDMSService;

public class CMDTriggerDms extends Command {
	public boolean bStarted=false;
	public CMDTriggerDms(boolean bStarted,ICommandCompleted callBack, Object tag) {
		super(callBack, tag);
		this.cmdType=5;
		this.bStarted=bStarted;
	}

	@Override
	protected int internalExecute() {
		IDMSService service = (IDMSService)this.tagObject;
		try {
			// cmdResult takes the service's own return code here rather than a fixed 0; a
			// RemoteException replaces it with -1.
			cmdResult=service.start_stop_DMS(bStarted);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.cmdResult= -1;
		}
		
		return 0;
	}

}
