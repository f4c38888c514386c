package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import java.util.LinkedHashMap;
import java.util.Timer;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class CompositeHelper implements DiscreteSeekBar.OnProgressChangeListener, CompletionListener {
    public static CompositeHelper instance;
    public final Object context;
    public final Object source;
    public Object cache;

    public CompositeHelper(Context context, TypedArray typedArray) {
        this.context = context;
        this.source = typedArray;
    }

    public CompositeHelper(Context context, LocationManager locationManager) {
        this.cache = new LocationState();
        this.context = context;
        this.source = locationManager;
    }

    public CompositeHelper(TaskRegistry registry, TaskEntry entry, ResultCallback callback) {
        this.context = registry;
        this.source = entry;
        this.cache = callback;
    }

    public CompositeHelper(VolumeControl control, AudioSink sink) {
        this.cache = control;
        this.source = sink;
        this.context = new Handler();
    }

    public CompositeHelper(ModelStore store, ModelFactory factory) {
        store.getClass();
        EmptyExtras extras = EmptyExtras.DEFAULT;
        store.getClass();
        extras.getClass();
        this.context = store;
        this.source = factory;
        this.cache = extras;
    }

    public static CompositeHelper obtain(int defStyleAttr, int defStyleRes, Context context, AttributeSet attributeSet, int[] attrs) {
        return new CompositeHelper(context, context.obtainStyledAttributes(attributeSet, attrs, defStyleAttr, defStyleRes));
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        (((VolumeControl)this.cache).owner.toggleView).setEnabled(true);
        ((VolumeControl)this.cache).owner.adjusting = false;
        new Timer().schedule(new DelayedTask(0), 200L);
    }

    public StoredModel getModel(Class modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName != null) {
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName);
            ModelFactory factory = (ModelFactory)this.source;
            ModelStore store = (ModelStore)this.context;
            store.getClass();
            LinkedHashMap models = store.models;
            StoredModel model = (StoredModel)models.get(key);
            if (modelClass.isInstance(model)) {
                model.getClass();
            } else {
                Extras extras = new MutableExtras((Extras)this.cache);
                ((LinkedHashMap)extras.map).put(ExtraKeys.MODEL_KEY, key);
                try {
                    model = factory.create(modelClass);
                }
                catch (AbstractMethodError abstractMethodError) {
                    model = factory.create(modelClass);
                }
                model.getClass();
                StoredModel previous = (StoredModel)models.put(key, model);
                if (previous != null) {
                    previous.clear();
                }
            }
            return model;
        }
        ErrorHelper.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    public ColorStateList getColorStateList(int index) {
        TypedArray typedArray = (TypedArray)this.source;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ColorStateListLoader.load((Context)this.context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public Drawable getDrawable(int index) {
        TypedArray typedArray = (TypedArray)this.source;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return DrawableResolver.resolve((Context)this.context, resourceId);
            }
        }
        return typedArray.getDrawable(index);
    }

    public Drawable getCachedDrawable(int index) {
        if (((TypedArray)this.source).hasValue(index)) {
            int resourceId = ((TypedArray)this.source).getResourceId(index, 0);
            if (resourceId != 0) {
                DrawableManager manager = DrawableManager.get();
                Context context = (Context)this.context;
                Drawable drawable;
                synchronized (manager) {
                    drawable = manager.resourceCache.getDrawable(context, resourceId, true);
                }
                return drawable;
            }
        }
        return null;
    }

    public Typeface getTypeface(int index, int style, FontCallback callback) {
        int resourceId = ((TypedArray)this.source).getResourceId(index, 0);
        if (resourceId != 0) {
            if ((TypedValue)this.cache == null) {
                this.cache = new TypedValue();
            }
            Context context = (Context)this.context;
            TypedValue typedValue = (TypedValue)this.cache;
            ThreadLocal threadLocal = FontLoader.TYPED_VALUE_CACHE;
            if (!context.isRestricted()) {
                return FontLoader.load(context, resourceId, typedValue, style, callback, true, false);
            }
        }
        return null;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        (((VolumeControl)this.cache).owner.toggleView).setEnabled(false);
        ((VolumeControl)this.cache).owner.adjusting = true;
    }

    public void recycle() {
        ((TypedArray)this.source).recycle();
    }

    @Override
    public void onFinish() {
        ResultCallback callback;
        ((TaskRegistry)this.context).remove((TaskEntry)this.source);
        if (((TaskEntry)this.source).count == 0) {
            ((TaskRegistry)this.context).setListener(null);
            callback = (ResultCallback)this.cache;
            callback.onResult(null);
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int progress, boolean fromUser) {
        Object[] formatArgs = new Object[3];
        Context appContext = WeltaLorApplication.getAppContext();
        AudioSink sink = (AudioSink)this.source;
        formatArgs[0] = sink.getDisplayName();
        formatArgs[1] = SinkLabels.getLabel(appContext, sink);
        formatArgs[2] = progress;
        discreteSeekBar.setContentDescription(appContext.getString(R.string.accessibility_sink_volume, formatArgs));
        Handler handler = (Handler)this.context;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new SinkVolumeTask(sink, progress, 5), 80L);
    }
}
