package com.stripe.cots.simulator

import com.stripe.cots.common.SimulatedCotsClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimulatedContactlessPaymentActivityTest {
    @Before @After
    fun reset() {
        SimulatedCotsClient.shouldProceed.value = null
    }

    /**
     * The screen's view binding is found through ClassLookup, whose hidden names are not resolved in
     * this source, so creating it fails before the proceed button is wired. Back, which does not
     * depend on the binding, still reports a cancel.
     */
    @Test
    fun launchFailsInTheHiddenLookup_backStillCancels() {
        val controller = Robolectric.buildActivity(SimulatedContactlessPaymentActivity::class.java)
        val error = assertThrows(ClassNotFoundException::class.java) { controller.create() }
        assertEquals("Hidden class names are not resolved in this source", error.message)
        assertEquals(null, SimulatedCotsClient.shouldProceed.value)

        controller.get().onBackPressed()

        assertEquals(false, SimulatedCotsClient.shouldProceed.value)
    }
}
