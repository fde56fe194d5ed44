/*
 * Wraps the superclass RequestBuilder so that each chained call on a request returns
 * GlideRequestBuilder<TranscodeType>, keeping the transcode type through the chain. The named
 * methods call super and cast.
 */
package com.galbedor.managepro;

import android.content.Context;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide build
 *
 */

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * The constructor is package-private, so builders are created only inside this package, for
   * example by GlideRequestManager.asType.
   */
  GlideRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public RequestBuilder transition(TransitionOptions transition) {
    return transitionOptions(transition);
  }

  public GlideRequestBuilder<TranscodeType> placeholder(int res) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(res);
  }


  public GlideRequestBuilder<TranscodeType> error(int res) {
    return (GlideRequestBuilder<TranscodeType>) super.error(res);
  }

  public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
  }

  public GlideRequestBuilder<TranscodeType> apply(RequestOptions option) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(option);
  }

  public GlideRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }

  public GlideRequestBuilder<TranscodeType> load(Object object) {
    return (GlideRequestBuilder<TranscodeType>) super.load(object);
  }

  public GlideRequestBuilder<TranscodeType> load(String string) {
    return (GlideRequestBuilder<TranscodeType>) super.load(string);
  }

  /**
   * Returns a clone of this request.
   */
  public GlideRequestBuilder<TranscodeType> cloneRequest() {
    // super.clone() skips the override of clone() in this class, which would otherwise call back into
    // cloneRequest without end.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  public GlideRequestBuilder<TranscodeType> clone() {
    return cloneRequest();
  }
}
