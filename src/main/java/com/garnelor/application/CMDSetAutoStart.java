/*
 * Command that passes an auto-start flag to the DMS service, storing 0 in cmdResult on success or
 * -1 when the call throws RemoteException.
 */
package com.garnelor.application;

import android.os.RemoteException;

import com.garnelor.dlna.service.IDMSService;

public class CMDSetAutoStart extends Command {
	public boolean bAutoStart;

	public CMDSetAutoStart(Boolean bAutoStart, ICommandCompleted callBack, Object tag) {
		// Unboxing a null Boolean throws NullPointerException.
		super(callBack, tag);
		this.cmdType= 3;
		this.bAutoStart=bAutoStart;
	}



	@Override
	protected int internalExecute() {
		IDMSService service = (IDMSService)this.tagObject;
		try {
			service.setAutoStartup(this.bAutoStart);
			this.cmdResult=0;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.cmdResult= -1;
		}
		
		return 0;
	}

}
