/*
 * Wraps the superclass k so that each chained call on a request returns
 * GlideRequestBuilder<TranscodeType>, keeping the transcode type through the chain. Overridden
 * one-letter methods forward to named methods, which call super and cast, so both APIs share one
 * path. placeholder and error work differently: they change the inherited options field b through
 * GlideRequestOptions instead of calling super.
 */
package com.galbedor.managepro;

import android.content.Context;

import com.bumptech.glide.e.d;
import com.bumptech.glide.e.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.m;

/**
 * Glide build
 *
 */

public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

  /**
   * The constructor is package-private, so builders are created only inside this package, for
   * example by GlideRequestManager.asType.
   */
  GlideRequestBuilder(com.bumptech.glide.e_2 glide, l requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public k a(d requestListener) {
    return listener(requestListener);
  }

  @Override
  public k a(e options) {
    return apply(options);
  }

  @Override
  public k a(m transition) {
    return transitionOptions(transition);
  }

  @Override
  public k a(Object model) {
    return load(model);
  }

  @Override
  public k a(String model) {
    return load(model);
  }

  // Reuses the mutable options when they are already GlideRequestOptions, otherwise copies the current ones first
  public GlideRequestBuilder<TranscodeType> placeholder(int res) {
    GlideRequestOptions options = (a() instanceof GlideRequestOptions)
            ? (GlideRequestOptions) a() : new GlideRequestOptions().apply(b);
    // Assigning the result back to b keeps the new options in this builder, whether they were
    // reused or freshly copied, so later calls in the chain see the placeholder.
    b = options.placeholder(res);
    return this;
  }

  @Override
  public k b() {
    return cloneRequest();
  }


  public GlideRequestBuilder<TranscodeType> error(int res) {
    // Uses the same reuse-or-copy rule as placeholder, then sets the error resource and stores the
    // options back into b.
    GlideRequestOptions options = (a() instanceof GlideRequestOptions)
            ? (GlideRequestOptions) a() : new GlideRequestOptions().apply(b);
    b = options.error(res);
    return this;
  }

  public GlideRequestBuilder<TranscodeType> listener(d<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
  }

  public GlideRequestBuilder<TranscodeType> apply(e option) {
    return (GlideRequestBuilder<TranscodeType>) super.a(option);
  }

  public GlideRequestBuilder<TranscodeType> transitionOptions(m<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
  }

  public GlideRequestBuilder<TranscodeType> load(Object object) {
    return (GlideRequestBuilder<TranscodeType>) super.a(object);
  }

  public GlideRequestBuilder<TranscodeType> load(String string) {
    return (GlideRequestBuilder<TranscodeType>) super.a(string);
  }

  /**
   * Returns a clone of this request.
   */
  public GlideRequestBuilder<TranscodeType> cloneRequest() {
    // super.b() skips the override of b() in this class, which would otherwise call back into
    // cloneRequest without end.
    return (GlideRequestBuilder<TranscodeType>) super.b();
  }

  @Override
  public Object clone() {
    return cloneRequest();
  }
}
