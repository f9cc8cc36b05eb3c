/*
 * Resolves color state lists and drawables for a Context. For color state lists below API 23, a
 * per-Context cache is checked under one lock, then a local XML inflation is tried, and its result
 * is stored with the Configuration current at that moment. A later lookup discards an entry whose
 * Configuration no longer equals the current one. Drawables go straight to
 * AppCompatDrawableManager. A thread-local TypedValue lets isColorInt probe a resource without
 * allocating on each call.
 */
package android.support.v7.d.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {
   /**
    * One TypedValue per thread, overwritten by each getValue call, so a caller must read it before
    * the next probe on the same thread.
    */
   private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();
   /**
    * Weak keys let a Context's entries go once that Context is no longer strongly reachable; each
    * SparseArray maps a resource id to one cached list.
    */
   private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches = new WeakHashMap<>(0);
   /**
    * Every read and write of sColorStateCaches holds this lock, because callers can be on any thread.
    */
   private static final Object sColorStateCacheLock = new Object();

   public static ColorStateList getColorStateList(Context context, int id) {
      Object result;
      // From API 23 the framework call is used directly. Below that, a cached list is returned
      // first, then a local XML inflation is tried and cached, and ContextCompat.getColorStateList
      // is called only when both give null.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         result = context.getColorStateList(id);
      } else {
         ColorStateList list = getCachedColorStateList(context, id);
         if(list != null) {
            result = list;
         } else {
            list = inflateColorStateList(context, id);
            if(list != null) {
               addColorStateListToCache(context, id, list);
               result = list;
            } else {
               result = ContextCompat.getColorStateList(context, id);
            }
         }
      }

      return (ColorStateList)result;
   }

   /**
    * Creates the thread's TypedValue on first use and stores it, so later calls on that thread
    * return the same instance.
    */
   private static TypedValue getTypedValue() {
      TypedValue cached = TL_TYPED_VALUE.get();
      TypedValue value = cached;
      if(cached == null) {
         value = new TypedValue();
         TL_TYPED_VALUE.set(value);
      }

      return value;
   }

   /**
    * SparseArray.append keeps one entry per id, replacing any earlier entry for the same id.
    */
   private static void addColorStateListToCache(Context context, int id, ColorStateList list) {
      synchronized(sColorStateCacheLock) {
         SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
         if(entries == null) {
            entries = new SparseArray<>();
            sColorStateCaches.put(context, entries);
         }

         entries.append(id, new ColorStateListCacheEntry(list, context.getResources().getConfiguration()));
      }
   }

   public static Drawable getDrawable(Context context, int id) {
      return AppCompatDrawableManager.get().getDrawable(context, id);
   }

   /**
    * Returns null both for a resource that resolves to a plain color int and when parsing throws;
    * either way getColorStateList falls back to ContextCompat.
    */
   private static ColorStateList inflateColorStateList(Context context, int id) {
      ColorStateList list = null;
      if(!isColorInt(context, id)) {
         Resources resources = context.getResources();
         XmlResourceParser parser = resources.getXml(id);

         try {
            list = android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
         } catch (Exception ex) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", ex);
         }
      }

      return list;
   }

   /**
    * Returns null when nothing is cached for this Context or id, and for a stale entry, which is
    * removed so the next call inflates and caches a fresh list.
    */
   private static ColorStateList getCachedColorStateList(Context context, int id) {
      synchronized(sColorStateCacheLock) {
         SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
         if(entries != null && entries.size() > 0) {
            ColorStateListCacheEntry entry = entries.get(id);
            if(entry != null) {
               // only valid while the configuration it was inflated with is still current
               if(entry.configuration.equals(context.getResources().getConfiguration())) {
                  return entry.value;
               }

               entries.remove(id);
            }
         }

         return null;
      }
   }

   private static boolean isColorInt(Context context, int id) {
      Resources resources = context.getResources();
      TypedValue value = getTypedValue();
      // resolveRefs is true, so a reference to another resource is followed and the type checked
      // is that of the final value.
      resources.getValue(id, value, true);
      // 28..31 are the TypedValue color int types
      return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
   }

   /**
    * Pairs a cached list with the Configuration it was cached under; both fields are final, so an
    * entry is replaced rather than updated.
    */
   private static class ColorStateListCacheEntry {
      final ColorStateList value;
      final Configuration configuration;

      ColorStateListCacheEntry(ColorStateList list, Configuration configuration) {
         this.value = list;
         this.configuration = configuration;
      }
   }
}
