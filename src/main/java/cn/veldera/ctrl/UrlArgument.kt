package cn.veldera.ctrl

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType

/**
 * The url argument of "webview/{url}": a URL holds slashes, so it travels Uri-encoded in the route;
 * the route matcher has already decoded the segment when parseValue gets it.
 */
internal object UrlArgument : NavType<String>(isNullableAllowed = false) {
    override fun put(bundle: Bundle, key: String, value: String) {
        bundle.putString(key, value)
    }

    override fun get(bundle: Bundle, key: String): String? = bundle.getString(key)

    override fun parseValue(value: String): String = value

    override fun serializeAsValue(value: String): String = Uri.encode(value)
}
