/*
 * Builds the companion class named after the activity's class plus "$$handleMsg", using its
 * constructor that takes the activity. A missing class or constructor, or a failing constructor,
 * only prints a stack trace.
 */
package android.lib_api;

import android.app.Activity;

import java.lang.reflect.Constructor;

public class InjectHelper {

    public static void inject(Activity activity){
        String className = activity.getClass().getName()+"$$handleMsg";
        try {
            Class clazz = Class.forName(className);
            Constructor constructor =  clazz.getConstructor(activity.getClass());
            constructor.newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
