package cz.welnorex.jizdnirady.lib.task;

import android.content.Context;

/**
 * What every task param runs against: the app state (CommonApplication implements it through
 * CppEngineProvider, CrwsTaskSource and EswsTask). getContext and getLangCode are other names for
 * getAndroidContext and getLanguage.
 */
public interface TaskContext extends TaskInterfaces.ITaskContext {

    String getLanguage();

    default Context getContext() {
        return getAndroidContext();
    }

    default String getLangCode() {
        return getLanguage();
    }
}
