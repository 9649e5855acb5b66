/*
 * Supplies Glide request builders of type AppRequestBuilder by overriding as, the factory that the
 * parent's asBitmap, asDrawable, asFile, asGif, load and download methods all reach. That override
 * is what makes the casts in the other overrides hold. Default options are kept as
 * AppRequestOptions, because setRequestOptions wraps any plain RequestOptions before storing it.
 * Chaining methods return this manager, cast back to its own type.
 */
package cn.seltatra.audiosharp.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.AnyRes;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * @see com.bumptech.glide.RequestManager
 */
public class AppRequestManager extends RequestManager {

    /**
     * Through lifecycle and treeNode, the manager's requests follow the host component, which
     * pauses and clears them.
     */
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public AppRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The listener is added to every request this manager starts afterwards.
        return (AppRequestManager) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Merges requestOptions into the current defaults. synchronized is restated because an
        // override does not inherit it.
        return (AppRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes this manager so the new builder's requests are tracked here. Every typed as and
        // load call of the parent goes through this method.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The parent calls as(Bitmap.class) and then applies bitmap decoding options, so the
        // result is already an AppRequestBuilder.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<File> asFile() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @NonNull
    @Override
    public AppRequestBuilder<File> download(@Nullable Object model) {
        // Equivalent to downloadOnly followed by load(model). The result is the cached File rather
        // than a decoded image.
        return (AppRequestBuilder<File>) super.download(model);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<File> downloadOnly() {
        return (AppRequestBuilder<File>) super.downloadOnly();
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload starts from asDrawable and then sets the model, so the result is a
        // Drawable builder.
        return (AppRequestBuilder<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    public AppRequestBuilder<Drawable> load(@RawRes @DrawableRes @AnyRes @Nullable Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @Deprecated
    @Override
    @CheckResult
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable URL url) {
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public AppRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return (AppRequestBuilder<Drawable>) super.load(bytes);
    }

    @NonNull
    @SuppressWarnings("deprecation")
    @Override
    public synchronized AppRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the defaults outright, whereas applyDefaultRequestOptions merges into them.
        return (AppRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    @SuppressWarnings({"deprecation", "unchecked"})
    protected void setRequestOptions(RequestOptions toSet) {
        // A plain RequestOptions is copied onto a new AppRequestOptions through apply. For
        // example, a plain centerCrop default is stored as an AppRequestOptions carrying
        // centerCrop, so the stored defaults always keep the app type.
        super.setRequestOptions(
                !(toSet instanceof AppRequestOptions)
                        ? new AppRequestOptions().apply(toSet)
                        : toSet);
    }
}
