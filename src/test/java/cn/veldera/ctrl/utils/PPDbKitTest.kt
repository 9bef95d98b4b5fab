package cn.veldera.ctrl.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PPDbKitTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun consentAndAppVersionOutliveTheHelper() {
        val first = PPDbKit(context)
        assertFalse(first.isPrivacyPolicyAgreed())
        assertEquals(-1, first.getSavedAppVersion())
        first.setPrivacyPolicyAgreed(true)
        first.saveAppVersion(576)
        first.close()

        val second = PPDbKit(context)
        assertTrue(second.isPrivacyPolicyAgreed())
        assertEquals(576, second.getSavedAppVersion())
        second.close()
    }
}
