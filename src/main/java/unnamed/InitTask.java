package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stage 1 posts stage 2 on the main looper, stage 2 hands stage 3 to a worker thread, and stage 3
 * installs the profile.
 */
public final class InitTask implements Runnable {
    public final int stage;// 0: sync app locales, 1: delay on main looper, 2: move to background thread, other: install profile

    public final Context context;

    /**
     * The initializer argument is not used; this always starts at stage 1.
     */
    public InitTask(ProfileInstallerInitializer initializer, Context context) {
        stage = 1;
        this.context = context;
    }

    public InitTask(Context context, int i) {
        stage = i;
        this.context = context;
    }

    @Override
    public void run() {
        
        switch (stage) {
            case 0: {
                int sdk = Build.VERSION.SDK_INT;
                // Locale sync runs only on SDK 33 and above.
                if (sdk >= 33) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager pm = context.getPackageManager();
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED, so the sync runs until the component
                    // has been enabled once.
                    if (pm.getComponentEnabledSetting(componentName) != 1) {
                        AppLocaleList currentAppLocales;
                        lookup:
                        {
                            if (sdk >= 33) {
                                DelegateSet delegateSet = AppLocales.activeDelegates;
                                DelegateSetIterator iterator = new DelegateSetIterator(delegateSet);
                                while (true) {
                                    Object localeManager;
                                    // Dead weak references and delegates without a context are
                                    // skipped.
                                    if (iterator.hasNext()) {
                                        AppLocales appLocales2 = (AppLocales) ((WeakReference) iterator.next()).get();
                                        if (appLocales2 == null) {
                                            continue;
                                        }
                                        Context context2 = ((AppLocalesImpl) appLocales2).context;
                                        if (context2 == null) {
                                            continue;
                                        }
                                        localeManager = context2.getSystemService("locale");
                                    } else {
                                        localeManager = null;
                                    }
                                    if (localeManager != null) {
                                        LocaleList platformLocales = PlatformLocales.getLocales(localeManager);
                                        currentAppLocales = new AppLocaleList(new PlatformLocaleList(platformLocales));
                                        break lookup;
                                    }
                                    // A live delegate whose locale service is null ends the search
                                    // with an empty list.
                                    break;
                                }
                                currentAppLocales = AppLocaleList.EMPTY;
                            } else {
                                currentAppLocales = AppLocales.fallbackLocales;
                                if (currentAppLocales == null) {
                                    currentAppLocales = AppLocaleList.EMPTY;
                                }
                            }
                        }
                        // Stored tags are applied only when the platform reports no app locales.
                        if (currentAppLocales.wrapper.list.isEmpty()) {
                            String storedTags = LocaleStore.read(context);
                            Object localeManager2 = context.getSystemService("locale");
                            if (localeManager2 != null) {
                                LocaleList localeList = LanguageTags.forTags(storedTags);
                                PlatformLocales.setLocales(localeManager2, localeList);
                            }
                        }
                        // Enabling the component with DONT_KILL_APP marks the sync done, so later
                        // runs skip it.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every stage-0 run, including below SDK 33.
                AppLocales.localesConfigured = true;

                break;
            }
            case 1: {
                Handler shardHandler = HandlerFactory.create(Looper.getMainLooper());

                // max(1000, 1) is 1000, so the offset is 0..999 and the delay 5000..5999 ms.
                int offset = new Random().nextInt(Math.max(1000, 1));
                int delay = offset + 5000;

                shardHandler.postDelayed(new InitTask(context, 2), delay);

                break;
            }
            case 2: {
                // Core size 0 and keep-alive 0 let the single worker thread exit after its task.
                ExecutorService autoExecutorCompletionService = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

                autoExecutorCompletionService.execute(new InitTask(context, 3));

                break;
            }
            default: {
                DirectExecutor newServiceExecutor = new DirectExecutor();

                // Runs on the worker thread started by stage 2.
                ScalarMult.installProfile(context, newServiceExecutor, ScalarMult.callback, false);

                break;
            }
        }
    }
}
