/*
 * Base for request objects, holding a caller ip and an instance id fixed at construction.
 */
package cn.veldera.lib.POCO;

//所有请求实体对象的基类
public class OnActionRequestBase {

    private String ip;
    private int instanceId;

    public OnActionRequestBase(String ip, int instanceId){
        this.setIp(ip);
        this.setInstanceId(instanceId);
    }

    public String getIp() {
        return ip;
    }

    /**
     * Private setters leave the constructor as the only way to assign these fields.
     */
    private void setIp(String ip) {
        this.ip = ip;
    }

    public int getInstanceId() {
        return instanceId;
    }

    private void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }
}
