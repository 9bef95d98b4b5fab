package cn.veldera.lib.POCO;

import cn.veldera.lib.wozkit.info.WozAuthType;

//登录配置信息
public class StartUpAuthType extends WozAuthType {

}
