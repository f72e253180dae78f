/*
 * Reaches the process's current ActivityThread through reflection and replaces its Instrumentation
 * with a ForegroundInstrumentation that wraps the old one and reports to the given listener. Any
 * reflective failure propagates to the caller.
 */
package unnamed;

import android.app.Instrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstrumentationInstaller {

    public static void install(ForegroundInstrumentation.ForegroundListener listener) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class<?> atClz = Class.forName("android.app.ActivityThread");
        Method m = atClz.getDeclaredMethod("currentActivityThread");
        m.setAccessible(true);
        Object at = m.invoke(null);

        Field mInstrumentationField = atClz.getDeclaredField("mInstrumentation");
        mInstrumentationField.setAccessible(true);
        // A second install would wrap the first wrapper, since this reads whatever instance is
        // currently installed.
        Instrumentation base = (Instrumentation) mInstrumentationField.get(at);
        ForegroundInstrumentation instrumentation = new ForegroundInstrumentation(base);
        instrumentation.setListener(listener);
        mInstrumentationField.set(at, instrumentation);
    }
}
