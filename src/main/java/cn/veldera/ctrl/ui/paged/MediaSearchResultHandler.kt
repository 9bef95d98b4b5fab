/*
 * Takes search results keyed by media type, stores them in shared Compose state, clears the
 * loading flag and picks the tab to show; because it is a function type, an instance can be passed
 * directly as the results callback.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.runtime.MutableState
import com.garnelor.dlna.core.ContentInfoEx

internal class MediaSearchResultHandler(
    private val tabMediaTypes: List<Int>,
    private val searchResults: MutableState<Map<Int, List<ContentInfoEx>>>,
    private val isLoading: MutableState<Boolean>,
    private val mediaType: Int,
    private val selectedTabIndex: MutableState<Int>,
) : (Map<Int, List<ContentInfoEx>>) -> Unit {
    override fun invoke(results: Map<Int, List<ContentInfoEx>>) {
        searchResults.value = results
        isLoading.value = false
        // Prefer the requested media type's tab, then the first tab with results, then the first tab.
        val defaultTabIndex = tabMediaTypes.indexOfFirst {
            // With tabs [1, 2, 3], mediaType 2 and results {2: empty, 3: [x]}, nothing matches
            // here, so the fallback picks index 2.
            it == mediaType && !results[it].isNullOrEmpty()
        }
        if (defaultTabIndex >= 0) {
            selectedTabIndex.value = defaultTabIndex
        } else {
            val firstNonEmptyTab = tabMediaTypes.indexOfFirst { !results[it].isNullOrEmpty() }
            if (firstNonEmptyTab >= 0) {
                selectedTabIndex.value = firstNonEmptyTab
            } else {
                // Index 0 is set even when tabMediaTypes is empty.
                selectedTabIndex.value = 0
            }
        }
    }
}
