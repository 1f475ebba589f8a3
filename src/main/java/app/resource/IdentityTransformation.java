/*
 * Singleton Transformation that returns the resource untouched and writes nothing into the digest,
 * so applying it leaves cache keys the same as with no transformation.
 */
package app.resource;

import android.content.Context;

import app.common.Recyclable;

import java.security.MessageDigest;

import transform.Transformation;

public final class IdentityTransformation implements Transformation {

  private static final Transformation instance = new IdentityTransformation();

  private IdentityTransformation() { }

  public static IdentityTransformation getInstance() {
    return (IdentityTransformation) instance;
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    // do nothing
  }

  @Override
  public Recyclable transform(Context context, Recyclable resource, int outWidth, int outHeight) {
    return resource;
  }

}
