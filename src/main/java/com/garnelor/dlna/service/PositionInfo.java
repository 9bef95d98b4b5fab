package com.garnelor.dlna.service;

/**
 * Result of AVTransport GetPositionInfo. Times are H:MM:SS strings as the renderer reports them.
 */
public class PositionInfo {
	public String duration;
	public String relTime;
	public String trackURI;
}
