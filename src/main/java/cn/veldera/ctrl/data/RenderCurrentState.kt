package cn.veldera.ctrl.data

import org.json.JSONObject

/**
 * 渲染器当前状态数据类
 * 包含倍速、轨道信息、播放状态等
 * 
 * @param speed 当前播放倍速（1.0为正常速度）
 * @param trackInfos 可用的轨道信息列表
 * @param currentTrack 当前选中的轨道索引
 * @param isPlaying 是否正在播放
 * @param isValid 状态是否有效
 * @param mediaType 媒体类型（-1=未知）
 */
data class RenderCurrentState(
    val speed: Float = 1.0f,                    // 播放倍速（1.0为正常速度）
    val trackInfos: List<String> = emptyList(), // 轨道信息列表
    val currentTrack: Int = 0,                  // 当前轨道索引
    val isPlaying: Boolean = false,             // 播放状态
    val isValid: Boolean = false,               // 状态有效性
    val mediaType: Int = -1                     // 媒体类型
) {
    companion object {
        /**
         * 从JSON字符串解析状态数据
         * @param json JSON格式的状态字符串
         * @return 解析后的RenderCurrentState对象
         */
        fun fromJson(json: String): RenderCurrentState {
            return try {
                // Malformed JSON throws here. The catch then returns the all-default state, so a
                // parse failure looks the same as a state with valid false.
                val jsonObject = JSONObject(json)
                // The JSON keys "playing" and "valid" differ from the property names. Any missing
                // key falls back to the same default the constructor uses. For example, {} gives
                // speed 1.0, track 0 and mediaType -1.
                RenderCurrentState(
                    speed = jsonObject.optDouble("speed", 1.0).toFloat(),
                    trackInfos = jsonObject.optJSONArray("trackInfos")?.let { array ->
                        (0 until array.length()).map { array.optString(it) }
                    } ?: emptyList(),
                    currentTrack = jsonObject.optInt("currentTrack", 0),
                    isPlaying = jsonObject.optBoolean("playing", false),
                    isValid = jsonObject.optBoolean("valid", false),
                    mediaType = jsonObject.optInt("mediaType", -1)
                )
            } catch (e: Exception) {
                // 解析失败时返回默认状态
                RenderCurrentState()
            }
        }
    }
}
