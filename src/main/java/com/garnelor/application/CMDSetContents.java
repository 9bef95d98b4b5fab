/*
 * Command of type 2 that hands a shared-content type to the DMS service, setting cmdResult to 0 on
 * success or -1 on RemoteException.
 */
package com.garnelor.application;

import android.os.RemoteException;

import com.garnelor.dlna.service.IDMSService;

public class CMDSetContents extends Command {
	
	public int sharedType=-1;

	public CMDSetContents(int sharedType, ICommandCompleted callBack, Object tag) {
		super(callBack, tag);
		this.cmdType=2;
		this.sharedType=sharedType;
	}

	@Override
	protected int internalExecute() {
		IDMSService service = (IDMSService)this.tagObject;
		try {
			service.setSharedType(sharedType);
			this.cmdResult=0;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.cmdResult= -1;
		}
		// Returns 0 either way; the outcome lives in cmdResult.
		return 0;
	}

}
