/*
 * Gives the superclass RequestOptions chainable methods that return GlideRequestOptions, so
 * a chain keeps this type without casts at each step. Each named method calls the matching
 * superclass method through super and casts the result. The named
 * methods must keep calling super: if one called the method on this instead, it
 * would call itself until the stack overflows. Every cast succeeds only when the superclass
 * call returns a GlideRequestOptions; otherwise it throws ClassCastException.
 */
package com.galbedor.managepro;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide option
 *
 */

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  /**
   * super.clone() bypasses the override of clone() below, so cloneOptions and clone() both end in this
   * single superclass call.
   */
  public final GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.clone();
  }

  public final GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  public final GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  public final GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  public final GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  public final GlideRequestOptions lock() {
    return (GlideRequestOptions) super.lock();
  }

  public final GlideRequestOptions autoClone() {
    return (GlideRequestOptions) super.autoClone();
  }

  public final GlideRequestOptions sizeMultiplier(float multiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(multiplier);
  }

  public final GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  public final GlideRequestOptions apply(RequestOptions options) {
    return (GlideRequestOptions) super.apply(options);
  }

  public final GlideRequestOptions priority(Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  /**
   * Binding the option and the value to one T lets the compiler reject a value whose type does not
   * match the option.
   */
  public final <T> GlideRequestOptions set(Option<T> option, T value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  public final GlideRequestOptions placeholder(int res) {
    return (GlideRequestOptions) super.placeholder(res);
  }

  public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  public final GlideRequestOptions signature(Key key) {
    return (GlideRequestOptions) super.signature(key);
  }

  public final GlideRequestOptions decode(Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
  }

  /**
   * Returns the result of cloneOptions, so callers going through Cloneable also get a
   * GlideRequestOptions.
   */
  @Override
  public GlideRequestOptions clone() {
    return cloneOptions();
  }

  public final GlideRequestOptions error(int res) {
    return (GlideRequestOptions) super.error(res);
  }

  public final GlideRequestOptions skipMemoryCache(boolean flag) {
    return (GlideRequestOptions) super.skipMemoryCache(flag);
  }

}
