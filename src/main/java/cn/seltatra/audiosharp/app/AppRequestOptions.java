/*
 * Glide RequestOptions subclass whose chaining calls return AppRequestOptions, so options built
 * with it keep the app type through a chain. Each override calls the same parent method and casts
 * the result. The parent returns this object, or a clone once autoClone is on, and either one has
 * this runtime class. AppRequestManager stores its defaults as this type, and AppRequestBuilder
 * accepts it through apply. The class adds no fields.
 */
package cn.seltatra.audiosharp.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    public AppRequestOptions optionalCenterInside() {
        // An optional variant applies only when the resource type has a matching transformation
        // and is skipped otherwise. That makes it suitable for options shared across Bitmap and
        // other decodes.
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @SuppressWarnings({"WeakerAccess", "unchecked", "RedundantSuppression"})
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    public AppRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // Unlike transform, this does not mark the transformation as required.
        return (AppRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    public <Y> AppRequestOptions optionalTransform(
            @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @NonNull
    public AppRequestOptions override(int width) {
        // The single value is used as both width and height: override(300) requests 300 by 300
        // pixels.
        return (AppRequestOptions) super.override(width);
    }

    /**
     * @see RequestOptions#override(int, int)
     */
    @Override
    @NonNull
    public AppRequestOptions override(int width, int height) {
        // A fixed pixel size that replaces the target's own size when the load is sized.
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    @NonNull
    public AppRequestOptions placeholder(@DrawableRes int resourceId) {
        // Resource shown while the load is in progress.
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    /**
     * @param drawable The drawable to show as a placeholder while a request is in progress.
     * @see #placeholder(int)
     */
    @Override
    @NonNull
    public AppRequestOptions placeholder(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    /**
     * @see RequestOptions#priority(Priority)
     */
    @Override
    @NonNull
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // Options are keyed by the Option object, so a second call with the same option overwrites
        // the first value.
        return (AppRequestOptions) super.set(option, y);
    }

    @Override
    @NonNull
    public AppRequestOptions signature(@NonNull Key key) {
        // The key is mixed into the cache key, so a new key makes earlier cached entries miss.
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    @NonNull
    @CheckResult
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // A value of 0.5 halves each dimension, so a 600 by 400 target loads at 300 by 200. The
        // parent rejects values outside 0 to 1.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * @see RequestOptions#skipMemoryCache(boolean)
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions skipMemoryCache(boolean isSkipMemoryCacheWithCompletePreviousRequest) {
        // With true, the memory cache is neither read nor written for this request.
        return (AppRequestOptions) super.skipMemoryCache(isSkipMemoryCacheWithCompletePreviousRequest);
    }

    @Override
    @NonNull
    public AppRequestOptions theme(@Nullable Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    @NonNull
    public AppRequestOptions timeout(int timeout) {
        // Timeout in milliseconds.
        return (AppRequestOptions) super.timeout(timeout);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Marks the transformation as required, so a resource type with no matching transformation
        // fails rather than loading untransformed.
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    @NonNull
    @CheckResult
    public <Y> AppRequestOptions transform(
            @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    @SafeVarargs
    @SuppressWarnings({"unchecked"})
    @NonNull
    @CheckResult
    public final AppRequestOptions transform(@NonNull Transformation<Bitmap> ... transformations) {
        // Java allows SafeVarargs only on final, static or private methods, hence final. Two or
        // more transformations are combined and run in the order given.
        return (AppRequestOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @SuppressWarnings({"unchecked"})
    @NonNull
    @CheckResult
    public final AppRequestOptions transforms(@NonNull Transformation<Bitmap> ... transformations) {
        // Behaves like the varargs transform.
        return (AppRequestOptions) super.transforms(transformations);
    }

    @Override
    @NonNull
    public AppRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (AppRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    @NonNull
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> o) {
        // Copies each field set in o over this object's fields, and fields left unset in o keep
        // their values. For example, applying options that set only a placeholder keeps an earlier
        // centerCrop.
        return (AppRequestOptions) super.apply(o);
    }

    @SuppressWarnings("CheckResult")
    @NonNull
    @Override
    public AppRequestOptions autoClone() {
        // Locks these options and makes later modifying calls work on a copy, so callers cannot
        // change a shared instance.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    @SuppressWarnings({"WeakerAccess", "unchecked"})
    @NonNull
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @SuppressWarnings({"CheckResult", "unchecked", "RedundantSuppression"})
    @NonNull
    @Override
    public AppRequestOptions clone() {
        // The copy carries every current setting but is not locked, so it can be modified again.
        return (AppRequestOptions) super.clone();
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @Override
    public AppRequestOptions disallowHardwareConfig() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // Chooses whether source data, the decoded resource, both or neither go to the disk cache.
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions dontTransform() {
        // Clears the transformations set before, including optional ones.
        return (AppRequestOptions) super.dontTransform();
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (AppRequestOptions) super.encodeFormat(format);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions encodeQuality(int quality) {
        // Quality from 0 to 100 for bitmaps encoded into the disk cache.
        return (AppRequestOptions) super.encodeQuality(quality);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions error(@Nullable Drawable drawable) {
        // Shown when the load fails.
        return (AppRequestOptions) super.error(drawable);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions fallback(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions fallback(@Nullable Drawable drawable) {
        // Shown when the model is null. Without a fallback, the error drawable is used instead.
        return (AppRequestOptions) super.fallback(drawable);
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions format(@NonNull DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    @CheckResult
    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    @NonNull
    @Override
    public AppRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        // Time of the video frame in microseconds, so 2500000 is 2.5 seconds.
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    @SuppressWarnings({"unchecked", "CheckResult", "RedundantSuppression"})
    @NonNull
    @Override
    public AppRequestOptions lock() {
        // After lock, modifying calls throw unless autoClone was used, so call it only once setup
        // is complete.
        return (AppRequestOptions) super.lock();
    }

    @SuppressWarnings({"CheckResult", "unchecked"})
    @NonNull
    @Override
    public AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // With true, the load fails instead of fetching from the source when the resource is not
        // cached.
        return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }
}
