/*
 * Extends the Robolectric runner so that the app's package is instrumented in the sandbox. In that
 * package, references to the hidden telephony Phone and PhoneFactory are rewritten to
 * radio.RadioPhone and radio.RadioPhoneFactory. The app's radio calls therefore reach the
 * in-memory lock table.
 */
package com.sec.android.app.personalization;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Runs the app's classes with the radio stand-in in place of the platform's Phone. */
public class RadioTestRunner extends RobolectricTestRunner {
    public RadioTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting from the default configuration keeps Robolectric's own instrumentation. The
        // translations take effect in classes the sandbox instruments, which is why the app's
        // package is added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.sec.android.app.personalization")
                .addClassNameTranslation("com.android.internal.telephony.Phone", "radio.RadioPhone")
                .addClassNameTranslation("com.android.internal.telephony.PhoneFactory",
                        "radio.RadioPhoneFactory")
                .build();
    }
}
