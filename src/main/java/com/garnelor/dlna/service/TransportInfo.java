package com.garnelor.dlna.service;

/**
 * Result of AVTransport GetTransportInfo: CurrentTransportState (STOPPED, PLAYING, ...).
 */
public class TransportInfo {
	public String state;
}
