/*
 * Base for one-shot commands: execute runs the subclass's internalExecute on the caller's thread,
 * hands the command itself to the optional callback, then returns internalExecute's value.
 */
package com.garnelor.application;

/**
 * A command run against a service object held in tagObject. execute runs internalExecute and
 * then reports completion to the callback; the outcome is in cmdResult.
 */
public abstract class Command {

	public interface ICommandCompleted {
		void onCommandCompleted(Command command);
	}

	public int cmdType = -1;
	public int cmdResult = -1;
	public Object tagObject;
	protected ICommandCompleted callBack;

	public Command(ICommandCompleted callBack, Object tag) {
		this.callBack = callBack;
		this.tagObject = tag;
	}

	protected abstract int internalExecute();

	public int execute() {
		int ret = internalExecute();
		if (callBack != null) {
			// The callback runs before execute returns, so it sees the fields as internalExecute
			// left them.
			callBack.onCommandCompleted(this);
		}
		return ret;
	}
}
