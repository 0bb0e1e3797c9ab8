package com.stripe.android.googlepaylauncher

import com.google.android.gms.wallet.WalletConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaymentsClientFactoryTest {
    @Test
    fun createsAClientForEachEnvironment() {
        val factory = PaymentsClientFactory(RuntimeEnvironment.getApplication())
        val expected = mapOf(
            GooglePayEnvironment.Test to WalletConstants.ENVIRONMENT_TEST,
            GooglePayEnvironment.Production to WalletConstants.ENVIRONMENT_PRODUCTION,
        )
        assertEquals(GooglePayEnvironment.entries.toSet(), expected.keys)
        for ((environment, walletEnvironment) in expected) {
            assertEquals(walletEnvironment, factory.create(environment).options.environment)
        }
    }
}
