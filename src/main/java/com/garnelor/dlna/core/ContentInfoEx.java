/*
 * Copies a ContentInfo's fields into a subclass instance tagged with one of five media-type codes,
 * adding the resource URL's extension to the title for file entries.
 */
package com.garnelor.dlna.core;

import com.garnelor.dlna.service.ContentInfo;

public class ContentInfoEx extends ContentInfo{
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_AUDIO = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_FILE = 3;
    public static final int MEDIA_TYPE_WEB = 4;
    
    /**
     * The constructor always replaces this -1 with the given type, which is not checked against
     * the five constants.
     */
    int mediaType = -1;
    public ContentInfoEx(ContentInfo info, int type) {
        this.id = info.id;
        this.parentId = info.parentId;
        this.childCount = info.childCount;
        // For example, title "clip" with URL ".../a.mp4" becomes "clip.mp4"; a URL without a dot
        // gives lastIndexOf -1, and substring then throws.
        if(MEDIA_TYPE_FILE == type) {
            // file titles get the extension taken from the resource URL
            this.title = info.title + info.resourceUrl.substring(info.resourceUrl.lastIndexOf("."));
        } else {
            this.title = info.title;
        }
        this.protocalInfo = info.protocalInfo;
        this.resourceUrl = info.resourceUrl;
        this.thumbnailUrl = info.thumbnailUrl;
        this.mediaClasString = info.mediaClasString;
        this.size = info.size;
        
        mediaType = type;
    }
    
    public int getMediaType() {
        return this.mediaType;
    }
}
