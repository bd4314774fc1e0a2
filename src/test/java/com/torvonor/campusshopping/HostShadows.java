/*
 * Replaces Robolectric's default shadows for tab hosting, activity parents and receiver
 * registration, so that the framework's own code runs or device behaviour is reproduced. The empty
 * shadow classes override nothing, so real TabHost and TabSpec code executes. The activity shadows
 * answer getParent from the real mParent field. The ContextImpl shadow registers each receiver
 * against the outer context, so the receiver is handed the activity.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part, where Robolectric differs from a device:
 * its shadows of TabHost, TabSpec, TabActivity and ActivityGroup only record tabs and never start their activities;
 * its Activity shadow answers getParent() with null for activities started inside a tab;
 * its receivers registered by an activity get the base context, where a device hands them the activity.
 * These shadows let the real framework code run instead.
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			try {
				// The shadow returns the framework's own mParent value as it stands, without any
				// bookkeeping of its own.
				Field parent = Activity.class.getDeclaredField("mParent");
				parent.setAccessible(true);
				return (Activity) parent.get(real);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * TabActivity and ActivityGroup have their own default shadows in Robolectric. Each therefore
	 * needs its own declaration to inherit the getParent override.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(className = "android.app.ContextImpl")
	public static class OuterContextImpl extends ShadowContextImpl {
		@RealObject
		private Context real;

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			try {
				// getOuterContext is looked up on the runtime class and invoked reflectively. For
				// an activity's base context it yields the activity.
				Method outer = real.getClass().getDeclaredMethod("getOuterContext");
				outer.setAccessible(true);
				// This calls the shadow instrumentation's four-argument overload with flags 0 and
				// the outer context. The receiver is then recorded against that context rather
				// than against this ContextImpl.
				Method register = ShadowInstrumentation.class.getDeclaredMethod("registerReceiver",
						BroadcastReceiver.class, IntentFilter.class, int.class, Context.class);
				register.setAccessible(true);
				return (Intent) register.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()), receiver,
						filter, 0, outer.invoke(real));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
