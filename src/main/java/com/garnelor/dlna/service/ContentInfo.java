package com.garnelor.dlna.service;

/**
 * One object of a media server's ContentDirectory (a container or an item), as Browse returns it.
 * Ids are kept as the server gives them.
 */
public class ContentInfo {
	public String id;
	public String parentId;
	/**
	 * Number of children of a container; 0 for items.
	 */
	public int childCount;
	public String title;
	public String protocalInfo;
	public String resourceUrl;
	public String thumbnailUrl;
	/**
	 * upnp:class, e.g. object.container.storageFolder or object.item.videoItem.
	 */
	public String mediaClasString;
	public long size;
	/**
	 * Play time in seconds from res@duration (H:MM:SS); 0 when the server gives none.
	 */
	public int duration;
}
