/*
 * Makes the superclass RequestManager hand out GlideRequestBuilder instances and options of type
 * GlideRequestOptions. The typed entry points (asBitmap, asGif, asDrawable, loadDrawable) call the
 * superclass and cast the builder it returns, while asType builds a GlideRequestBuilder directly.
 * Options passed to setRequestOptions are converted first, so the superclass always receives
 * GlideRequestOptions.
 */
package com.galbedor.managepro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide manager that keeps its request options as GlideRequestOptions
 *
 */

public class GlideRequestManager extends RequestManager {

  public GlideRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle,
      com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public RequestBuilder as(Class resourceClass) {
    return asType(resourceClass);
  }

  @Override
  public RequestBuilder load(Object model) {
    return loadDrawable(model);
  }

  @Override
  public RequestBuilder load(String model) {
    return loadDrawable(model);
  }

  public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
    // Passes the inherited glide and context along with this manager, which becomes the builder's request
    // manager.
    return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
  }

  @Override
  protected void setRequestOptions(RequestOptions options) {
    // An options object of another RequestOptions type is copied onto a new GlideRequestOptions through apply.
    // One that is already a GlideRequestOptions is passed on unchanged.
    if (!(options instanceof GlideRequestOptions)) {
      options = new GlideRequestOptions().apply(options);
    }
    super.setRequestOptions(options);
  }

  public GlideRequestBuilder<Bitmap> asBitmap() {
    // The cast holds only if super.asBitmap() returns a GlideRequestBuilder; otherwise it throws
    // ClassCastException, as do the other typed entry points below.
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  public GlideRequestBuilder<GifDrawable> asGif() {
    return (GlideRequestBuilder<GifDrawable>) super.asGif();
  }

  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

  public GlideRequestBuilder<Drawable> loadDrawable(Object model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  public GlideRequestBuilder<Drawable> loadDrawable(String model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

}
