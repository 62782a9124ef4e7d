package com.brimeria.aap_leader_profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app in Robolectric as its host: the app's own httpclient serves org.apache.http (not
 * android-all's partial copy), and the installed package has a signing certificate, as an
 * installed app always has.
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.HttpResponse").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Host.class;
	}

	public static class Host extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
					.signatures = new Signature[] { new Signature("30820122300d06092a") };
		}
	}
}
