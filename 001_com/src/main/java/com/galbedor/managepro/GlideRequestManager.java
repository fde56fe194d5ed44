/*
 * Makes the superclass l hand out GlideRequestBuilder instances and options of type
 * GlideRequestOptions. The typed entry points (asBitmap, asGif, asDrawable, loadDrawable) call the
 * superclass and cast the builder it returns, while asType builds a GlideRequestBuilder directly.
 * Options passed to a(e) are converted first, so the superclass always receives
 * GlideRequestOptions.
 */
package com.galbedor.managepro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.e.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.d.e.c;
import com.bumptech.glide.manager.h;

/**
 * Glide manager that keeps its request options as GlideRequestOptions
 *
 */

public class GlideRequestManager extends l {

  public GlideRequestManager(com.bumptech.glide.e_2 glide, h lifecycle,
      com.bumptech.glide.manager.l treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public k a(Class resourceClass) {
    return asType(resourceClass);
  }

  @Override
  public k a(Object model) {
    return loadDrawable(model);
  }

  @Override
  public k a(String model) {
    return loadDrawable(model);
  }

  public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
    // Passes the inherited a and b along with this manager, which becomes the builder's request
    // manager.
    return new GlideRequestBuilder<ResourceType>(a, this, resourceClass, b);
  }

  @Override
  protected void a(e options) {
    // An options object of another e type is copied onto a new GlideRequestOptions through apply.
    // One that is already a GlideRequestOptions is passed on unchanged.
    if (!(options instanceof GlideRequestOptions)) {
      options = new GlideRequestOptions().apply(options);
    }
    super.a(options);
  }

  @Override
  public k c() {
    return asBitmap();
  }

  @Override
  public k d() {
    return asGif();
  }

  @Override
  public k e() {
    return asDrawable();
  }

  public GlideRequestBuilder<Bitmap> asBitmap() {
    // The cast holds only if super.c() returns a GlideRequestBuilder; otherwise it throws
    // ClassCastException, as do the other typed entry points below.
    return (GlideRequestBuilder<Bitmap>) super.c();
  }

  public GlideRequestBuilder<c> asGif() {
    return (GlideRequestBuilder<c>) super.d();
  }

  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.e();
  }

  public GlideRequestBuilder<Drawable> loadDrawable(Object model) {
    return (GlideRequestBuilder<Drawable>) super.a(model);
  }

  public GlideRequestBuilder<Drawable> loadDrawable(String model) {
    return (GlideRequestBuilder<Drawable>) super.a(model);
  }

}
