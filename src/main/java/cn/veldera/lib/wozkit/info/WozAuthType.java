package cn.veldera.lib.wozkit.info;

/**
 * Base of the SDK's sign-in configuration types (POCO.StartUpAuthType).
 */
public class WozAuthType {
}
