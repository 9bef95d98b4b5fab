/*
 * Command of type 0 that asks the DMS service to set the server's friendly name, passing the
 * immediacy flag through; cmdResult becomes 0 on success or -1 on RemoteException.
 */
package com.garnelor.application;

import android.os.RemoteException;

import com.garnelor.dlna.service.IDMSService;

public class CMDSetName extends Command {
	public String newNameString;
	public boolean bImmediatly;

	public CMDSetName(String newNameString,boolean bImmediatly, ICommandCompleted callBack, Object tag) {
		super(callBack, tag);
		this.newNameString=newNameString;
		this.bImmediatly=bImmediatly;
		this.cmdType=0;
	}

	@Override
	protected int internalExecute() {
		// tagObject must hold an IDMSService, or this cast throws ClassCastException.
		IDMSService dmsService = (IDMSService)this.tagObject;
		try {
			dmsService.setServerFriendlyName(newNameString, bImmediatly);
			this.cmdResult=0;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.cmdResult=-1;
		}
		return 0;
	}

}
