/*
 * Shows a simulated contactless payment screen and records the user's choice in
 * SimulatedCotsClient.shouldProceed: true for proceed, false for cancel or back. onCreate inflates
 * the view binding by reflection, stores it, and only then reads its root view and buttons, since
 * those reflective lookups go through getViewBinding(). A coroutine tied to the lifecycle waits
 * for the first non-null choice and then closes the activity.
 */
package com.stripe.cots.simulator

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding

import com.support.lookup.ClassLookup
import com.stripe.cots.common.SimulatedCotsClient

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SimulatedContactlessPaymentActivity : AppCompatActivity() {
    /**
     * Null until onCreate stores the inflated binding, so getViewBinding() is only meaningful
     * after that point.
     */
    private var binding: ViewBinding? = null

    fun getViewBinding() = binding
    
    fun setViewBinding(viewBinding: ViewBinding) {
        binding = viewBinding
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the binding through the static method of its class, looked up at runtime
        val viewBinding = try {
            (ClassLookup.findClass(20, 55000.toChar(), 11916) as Class<*>).getMethod("Dashboard", LayoutInflater::class.java).invoke(null, layoutInflater) as ViewBinding
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the invoked method, so the cause is rethrown
            // to surface the real error.
            throw e.cause ?: e
        }
        setViewBinding(viewBinding)
        // The binding's root view
        val root = try {
            (ClassLookup.findClass(20, 55000.toChar(), 11916) as Class<*>).getMethod("Build").invoke(getViewBinding())
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // A ClassCastException is thrown here if the reflected root is not a View.
        setContentView(root as View)

        // Cancel button inside the nested binding, proceed button on the binding itself
        (ClassLookup.findClass(17, 23674.toChar(), 11958) as Class<*>).getField("Connect").get((ClassLookup.findClass(20, 55000.toChar(), 11916) as Class<*>).getField("Connect").get(getViewBinding())).let { it as View }.setOnClickListener(::onCancelClick)
        ((ClassLookup.findClass(20, 55000.toChar(), 11916) as Class<*>).getField("Billing").get(getViewBinding()) as View).setOnClickListener(::onProceedClick)
        // Close the screen once a decision has been made
        lifecycleScope.launch {
            // The block runs while the activity is at least CREATED and is cancelled when it is
            // destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Suspends until shouldProceed yields a non-null value; null means no decision
                // yet.
                SimulatedCotsClient.shouldProceed.filterNotNull().first()
                finish()
            }
        }
    }

    private fun onProceedClick(viewBinding: View) {
        onProceed()
    }

    private fun onProceed() {
        SimulatedCotsClient.shouldProceed.value = true
    }

    override fun getApplicationContext(): Context {
        return super.getApplicationContext()
    }

    override fun getBaseContext(): Context {
        return super.getBaseContext()
    }

    override fun getResources(): Resources {
        return super.getResources()
    }

    /**
     * super is not called, so back does not close the screen directly; the collector finishes it
     * once false is stored.
     */
    override fun onBackPressed() {
        onCancel()
    }

    private fun onCancelClick(viewBinding: View) {
        onCancel()
    }

    private fun onCancel() {
        // Writing false wakes the collector in onCreate, which then finishes the activity.
        SimulatedCotsClient.shouldProceed.value = false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
