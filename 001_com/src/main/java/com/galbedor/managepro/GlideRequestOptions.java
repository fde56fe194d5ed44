/*
 * Gives the superclass e chainable methods with readable names that return GlideRequestOptions, so
 * a chain keeps this type without casts at each step. Each named method calls the matching
 * superclass method through super and casts the result. Each overridden one-letter method forwards
 * to its named counterpart, so callers using the one-letter API end up in the same code. The named
 * methods must keep calling super: if one called the overridden method on this instead, the two
 * would call each other until the stack overflows. Every cast succeeds only when the superclass
 * call returns a GlideRequestOptions; otherwise it throws ClassCastException.
 */
package com.galbedor.managepro;

import android.graphics.Bitmap;

import com.bumptech.glide.e.e;
import com.bumptech.glide.i;
import com.bumptech.glide.load.d.a.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Glide option
 *
 */

public final class GlideRequestOptions extends e implements Cloneable {

  /**
   * super.a() bypasses the override of a() below, so cloneOptions, clone() and a() all end in this
   * single superclass call.
   */
  public final GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.a();
  }

  public final GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.d();
  }

  public final GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.e();
  }

  public final GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.f();
  }

  public final GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.g();
  }

  public final GlideRequestOptions lock() {
    return (GlideRequestOptions) super.h();
  }

  public final GlideRequestOptions autoClone() {
    return (GlideRequestOptions) super.i();
  }

  /**
   * The overrides below only redirect. For example, a(0.5f) goes to sizeMultiplier(0.5f), which
   * then calls super.a(0.5f).
   */
  @Override
  public e a() {
    return cloneOptions();
  }

  @Override
  public e a(float multiplier) {
    return sizeMultiplier(multiplier);
  }

  @Override
  public e a(int res) {
    return placeholder(res);
  }

  @Override
  public e a(int width, int height) {
    return override(width, height);
  }

  @Override
  public e a(e options) {
    return apply(options);
  }

  @Override
  public e a(i priority) {
    return priority(priority);
  }

  @Override
  public e a(j strategy) {
    return downsample(strategy);
  }

  /**
   * The raw h parameter drops the check that set(h<T>, T) makes, so a value of any type gets
   * through on this path.
   */
  @Override
  public e a(h option, Object value) {
    return set(option, value);
  }

  @Override
  public e a(l transformation) {
    return transform(transformation);
  }

  @Override
  public e a(boolean flag) {
    return onlyRetrieveFromCache(flag);
  }

  @Override
  public e b(int res) {
    return error(res);
  }

  @Override
  public e b(com.bumptech.glide.load.b.i strategy) {
    return diskCacheStrategy(strategy);
  }

  @Override
  public e b(g key) {
    return signature(key);
  }

  @Override
  public e b(Class resourceClass) {
    return decode(resourceClass);
  }

  @Override
  public e b(boolean flag) {
    return skipMemoryCache(flag);
  }

  public final GlideRequestOptions sizeMultiplier(float multiplier) {
    return (GlideRequestOptions) super.a(multiplier);
  }

  public final GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.a(width, height);
  }

  public final GlideRequestOptions apply(e options) {
    return (GlideRequestOptions) super.a(options);
  }

  public final GlideRequestOptions priority(i priority) {
    return (GlideRequestOptions) super.a(priority);
  }

  public final GlideRequestOptions downsample(j strategy) {
    return (GlideRequestOptions) super.a(strategy);
  }

  /**
   * Binding the option and the value to one T lets the compiler reject a value whose type does not
   * match the option.
   */
  public final <T> GlideRequestOptions set(h<T> option, T value) {
    return (GlideRequestOptions) super.a(option, value);
  }

  public final GlideRequestOptions transform(l<Bitmap> transformation) {
    return (GlideRequestOptions) super.a(transformation);
  }

  public final GlideRequestOptions placeholder(int res) {
    return (GlideRequestOptions) super.a(res);
  }

  public final GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.b.i strategy) {
    return (GlideRequestOptions) super.b(strategy);
  }

  public final GlideRequestOptions signature(g key) {
    return (GlideRequestOptions) super.b(key);
  }

  public final GlideRequestOptions decode(Class<?> resourceClass) {
    return (GlideRequestOptions) super.b(resourceClass);
  }

  public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideRequestOptions) super.a(flag);
  }

  /**
   * Returns the result of cloneOptions, so callers going through Cloneable also get a
   * GlideRequestOptions.
   */
  @Override
  public Object clone() {
    return cloneOptions();
  }

  @Override
  public e d() {
    return optionalCenterCrop();
  }

  public final GlideRequestOptions error(int res) {
    return (GlideRequestOptions) super.b(res);
  }

  public final GlideRequestOptions skipMemoryCache(boolean flag) {
    return (GlideRequestOptions) super.b(flag);
  }

  @Override
  public e e() {
    return centerCrop();
  }

  @Override
  public e f() {
    return optionalFitCenter();
  }

  @Override
  public e g() {
    return optionalCenterInside();
  }

  @Override
  public e h() {
    return lock();
  }

  @Override
  public e i() {
    return autoClone();
  }
}
