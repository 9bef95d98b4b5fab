/*
 * Stateless helpers for the control screens. They check whether the active network uses Wi-Fi,
 * split a renderer configuration string into key/value pairs, and copy DLNA content info into a
 * push model bound to one device. They also tell whether the chosen renderer is the app's own by
 * matching its name. Each function reads only its arguments and returns a new value, so calls can
 * come in any order.
 */
package cn.veldera.ctrl.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.lib.POCO.PushContentModel

import com.garnelor.dlna.core.ContentInfoEx

object DpsCtrlKit {

    //判断Wifi网络是否连接
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Having no active network, or no capabilities for it, counts as not on Wi-Fi.
        val network = connectivityManager.activeNetwork ?: return false
        val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
        return activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    //解析设备的渲染配置
    fun parseRenderCfgToMap(input: String): Map<String, String> {
        // For "a=1&b&c=x=y" this yields a→"1", b→"" and c→"x", because only the first two parts of
        // each pair are kept. A repeated key keeps its last value, and an empty input gives one
        // entry whose key and value are both empty.
        return input.split("&")
            .map { it.split("=") }
            .associate { it[0] to (if (it.size > 1) it[1] else "") }
    }

    //将ContentInfoEx 转为 PushConentModel
    fun convertToPushContentModel(info: ContentInfoEx, deviceUdn: String): PushContentModel {
        return PushContentModel().apply {
            DeviceUdn = deviceUdn
            MediaType = info.mediaType
            Title = info.title
            MediaClasString = info.mediaClasString
            ResourceUrl = info.resourceUrl
        }
    }

    //判断当前选择的渲染设备是否是自研的渲染
    fun isDpsRender(sharedModel: DpsSharedModel): Boolean {
        // A null current renderer or a null name gives false.
        return sharedModel.currentRender.value?.nameString?.contains("海豚星空") == true
    }


}
