/*
 * Supplies a lifecycle, a view-model store and a saved-state registry for a HostFragment, creating
 * the lifecycle registry and saved-state controller lazily on first access. getLifecycle,
 * getViewModelStore and getSavedStateRegistry each call ensureInitialized first; addObserver does
 * not, so one of them must run before it.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ComponentStateOwner implements LifecycleOwnerLike, SavedStateOwnerLike, DefaultFactoryOwner {
    public final HostFragment owner;
    public final ViewModelStore storeOwner;
    public SavedStateController savedStateController = null;
    public androidx.lifecycle.LifecycleRegistry lifecycleRegistry = null;

    public ComponentStateOwner(HostFragment hostFragment, ViewModelStore viewModelStore) {
        this.owner = hostFragment;
        this.storeOwner = viewModelStore;
    }

    @Override
    public final androidx.lifecycle.LifecycleRegistry getLifecycle() {
        ensureInitialized();
        return this.lifecycleRegistry;
    }

    public final void addObserver(LifecycleObserverLike observer) {
        this.lifecycleRegistry.addObserver(observer);
    }

    public final void ensureInitialized() {
        // Runs only once: the saved state is restored right after the controller is created,
        // before this owner is added as a saved-state provider.
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new androidx.lifecycle.LifecycleRegistry(this);
            this.savedStateController = new SavedStateController(this);
            this.savedStateController.performRestore();
            DrawableUtils2.addSavedStateProvider(this);
        }
    }

    @Override
    public final ViewModelStore getViewModelStore() {
        ensureInitialized();
        return this.storeOwner;
    }

    @Override
    public final SavedStateRegistry getSavedStateRegistry() {
        ensureInitialized();
        return (SavedStateRegistry) this.savedStateController.registry;
    }

    @Override
    public final CreationExtras getDefaultViewModelCreationExtras() {
        Application app;
        CreationExtras extras = new CreationExtras();
        Context context = this.owner.requireContext().getApplicationContext();
        // Unwrap context wrappers until the Application is found
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                app = null;
                break;
            } else if (context instanceof Application) {
                app = (Application) context;
                break;
            } else {
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        Map map = (LinkedHashMap) extras.map;
        if (app != null) {
            map.put(CalendarItemStyle.APPLICATION_KEY, app);
        }
        // This owner is stored under two keys, and the fragment arguments under a third only when
        // they are present.
        map.put(DrawableUtils2.sByteArrayPool, this);
        map.put(DrawableUtils2.sIntentPool, this);
        if (this.owner.arguments != null) {
            map.put(DrawableUtils2.sBitmapPool, this.owner.arguments);
        }
        return extras;
    }
}
