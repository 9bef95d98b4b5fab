package com.garnelor.dlna.service;

/**
 * Play status of a renderer. state: 0 stopped, 1 playing, 2 paused, -1 no media.
 * errcode: 0 ok, nonzero on error. duration in seconds, durationString as reported.
 */
public class RenderStatus {
	public int state;
	public String stateString;
	public String urlString;
	public String statusString;
	public int errcode;
	public int duration;
	public String durationString;
}
