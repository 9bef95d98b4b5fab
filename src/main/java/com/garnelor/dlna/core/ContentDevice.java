/*
 * Wraps a DLNA media server and collects its playable items by browsing containers through the DMC
 * client. updateContent walks the tree depth-first with browse, skipping containers already seen
 * and items without a resource URL, then swaps in the whole result list under the object lock.
 * getMediaType classifies each item, and getContents filters the kept list by that type.
 */
package com.garnelor.dlna.core;

import android.util.Log;

import com.garnelor.dlna.service.ContentInfo;
import com.garnelor.dlna.service.DlnaDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 媒体服务器设备(DMS). updateContent browses the server's containers through the DMC client and
 * keeps the items found, sorted by MEDIA_TYPE.
 */
public class ContentDevice extends DlnaDevice {

	public static final DeviceRegistry<ContentDevice> sDevices = new DeviceRegistry<ContentDevice>();

	/**
	 * Each pattern matches a protocolInfo that starts "http-get:*:video" (or audio, image),
	 * whatever follows; e.g. "http-get:*:video/mp4:*" counts as video.
	 */
	private static final String videoProtocolPattern = "http-get:\\*:video([\\s\\S]*)";
	private static final String audioProtocolPattern = "http-get:\\*:audio([\\s\\S]*)";
	private static final String imageProtocolPattern = "http-get:\\*:image([\\s\\S]*)";

	/**
	 * Only ever replaced as a whole, so getContents can iterate it under the lock while a browse
	 * fills its own new list.
	 */
	private ArrayList<ContentInfoEx> mContents = new ArrayList<ContentInfoEx>();

	public ContentDevice(DlnaDevice device) {
		super(device);
	}

	/**
	 * Browses the server from containerID (-1: the root container 0) down to depth levels of
	 * containers (-1: all), asking each container for requestedNum children from startPos
	 * (-1: from 0 / all), and replaces the kept contents with the items found.
	 * Returns the number of items found, or -1 without a client.
	 */
	public int updateContent(DmcClientWraper client, int containerID, int startPos, int requestedNum, int depth) {
		if (client == null) {
			return -1;
		}
		ArrayList<ContentInfoEx> contents = new ArrayList<ContentInfoEx>();
		// The root container takes this device's name; negative container ids and start positions
		// become 0, while requestedNum and depth pass through unchanged.
		browse(client, containerID < 0 ? 0 : containerID, nameString, startPos < 0 ? 0 : startPos, requestedNum,
				depth, contents, new HashSet<Integer>());
		synchronized (this) {
			mContents = contents;
		}
		return contents.size();
	}

	private void browse(DmcClientWraper client, int containerID, String containerName, int startPos, int requestedNum, int depth,
			List<ContentInfoEx> contents, HashSet<Integer> visited) {
		// 同一目录只浏览一次
		if (!visited.add(containerID)) {
			return;
		}
		ArrayList<ContentInfo> children = new ArrayList<ContentInfo>();
		// A nonzero result, including -1 when the remote call fails, abandons this container and
		// its subtree without notifying the browser client.
		if (client.getContents(udnString, containerID, children, startPos, requestedNum) != 0) {
			return;
		}
		for (ContentInfo info : children) {
			if (isContainer(info)) {
				// depth counts down per level, so -1 never reaches 0 and walks the whole tree;
				// depth 1 browses the start container and its direct subcontainers only.
				if (depth != 0) {
					try {
						// Container ids arrive as text; one that is not an integer is logged and
						// skipped.
						browse(client, Integer.parseInt(info.id.trim()), info.title, startPos, requestedNum, depth - 1, contents, visited);
					} catch (NumberFormatException e) {
						Log.e("ContentDevice", "container id is not a number: " + info.id);
					}
				}
			} else if (info.resourceUrl != null) {
				contents.add(new ContentInfoEx(info, getMediaType(info)));
			}
		}
		// The notice gives this container's own child count as both the total and the returned
		// count, and is sent after its subcontainers are browsed.
		DmcClientWraper.notifyFiles(containerName, containerID, startPos, children.size(), children.size());
	}

	private static boolean isContainer(ContentInfo info) {
		return info.mediaClasString != null && info.mediaClasString.startsWith("object.container");
	}

	// 按upnp:class分类, 其次按protocolInfo, 其余为文件
	static int getMediaType(ContentInfo info) {
		String cls = info.mediaClasString == null ? "" : info.mediaClasString;
		String protocol = info.protocalInfo == null ? "" : info.protocalInfo;
		// Video is tested first, so an audioItem whose protocolInfo is "http-get:*:video/..."
		// still counts as video.
		if (cls.startsWith("object.item.videoItem") || protocol.matches(videoProtocolPattern)) {
			return ContentInfoEx.MEDIA_TYPE_VIDEO;
		} else if (cls.startsWith("object.item.audioItem") || protocol.matches(audioProtocolPattern)) {
			return ContentInfoEx.MEDIA_TYPE_AUDIO;
		} else if (cls.startsWith("object.item.imageItem") || protocol.matches(imageProtocolPattern)) {
			return ContentInfoEx.MEDIA_TYPE_IMAGE;
		}
		return ContentInfoEx.MEDIA_TYPE_FILE;
	}

	/**
	 * The kept items of one MEDIA_TYPE, in the server's order.
	 */
	public synchronized ArrayList<ContentInfoEx> getContents(int type) {
		ArrayList<ContentInfoEx> list = new ArrayList<ContentInfoEx>();
		for (ContentInfoEx info : mContents) {
			if (info.getMediaType() == type) {
				list.add(info);
			}
		}
		return list;
	}
}
