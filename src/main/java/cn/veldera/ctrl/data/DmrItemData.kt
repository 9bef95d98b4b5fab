package cn.veldera.ctrl.data

/**
 * DMR设备数据类
 * 用于存储DMR设备的基本信息
 * 
 * @param title 设备名称
 * @param uuid 设备唯一标识符，用于连接设备
 * 
 */
data class DmrItemData(
    val title: String,  // 设备名称，如"客厅电视"、"卧室音响"等
    var uuid: String    // 设备UUID，用于唯一标识设备
)
