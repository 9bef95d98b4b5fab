/*
 * Public-field bundle for one push: device udn, resource url, media type and class string, and
 * title.
 */
package cn.veldera.lib.POCO;

public class PushContentModel {
    public String DeviceUdn;
    public String ResourceUrl;
    public int MediaType;
    public String MediaClasString;
    public String Title;
}
