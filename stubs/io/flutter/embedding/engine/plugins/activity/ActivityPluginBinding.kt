// Stand-in for the Flutter engine's plugin API (not served): called members only.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

/** The activity that the engine runs in. */
class ActivityPluginBinding(val activity: Activity)
