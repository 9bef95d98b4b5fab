/*
 * Adds a dps url and its raw parameter string to the base ip and instance id, with static helpers
 * that parse parameters and a JSON body into maps.
 */
package cn.veldera.lib.POCO;

import cn.veldera.lib.wozkit.JsonConvert;
import cn.veldera.lib.wozkit.UrlHelper;
import cn.veldera.lib.wozkit.WozLogger;

import java.util.HashMap;
import java.util.Map;

//dps 请求实体对象
public class DpsActionRequest extends OnActionRequestBase {
	private String parameter;

	private String dpsUrl;
	public static String ProtocolTag = "dps://";
	public DpsActionRequest(String dpsUrl, String parameter) {
		// With no ip or instance id known, the base gets an empty string and 0.
		super("", 0);
		this.dpsUrl = dpsUrl;
		this.parameter  = parameter;
	}
	public DpsActionRequest(String ip, int instanceId,String dpsUrl,String parameter) {
		super(ip, instanceId);
		this.dpsUrl = dpsUrl;
		this.parameter = parameter;
	}
	//获取原始的参数部分
	public String getParameter() {
		return parameter;
	}

	// 去掉查询参数和协议头，得到动作部分
	public String getAction(){
		int pos = dpsUrl.indexOf("?");
		String tmp = dpsUrl;
		if(pos > -1){
			tmp = dpsUrl.substring(0,pos);
		}
		if(tmp.startsWith(ProtocolTag)){
			return  tmp.substring(ProtocolTag.length());
		}
		return tmp;
	}

	public String getDpsUrl(){
		return this.dpsUrl;
	}

	// 去解析参数
	public static Map<String,String> parseParameter(String parameter){
		return UrlHelper.GetParams(parameter);
	}

	public static Map<String,Object> parseBody(String body){
		try {
			return JsonConvert.toMap(body);
		}catch (Exception e){
			WozLogger.e(e.getMessage());
		}
		return  new HashMap<>();
	}
}
