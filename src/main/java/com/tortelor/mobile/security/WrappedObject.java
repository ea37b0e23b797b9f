package com.tortelor.mobile.security;

import android.os.IBinder;

import java.lang.reflect.Field;

/**
 * Binder that carries an arbitrary object so it can be passed as an object wrapper.
 */
public final class WrappedObject<T> extends ObjectWrapper.Stub
{
  private final T value;

  private WrappedObject(T value)
  {
    this.value = value;
  }

  public static <T> ObjectWrapper wrap(T value)
  {
    return new WrappedObject(value);
  }

  /**
   * Local wrappers return their value directly; other binders are read by reflection.
   */
  public static <T> T unwrap(ObjectWrapper wrapper)
  {
    if ((wrapper instanceof WrappedObject)) {
      return (T) ((WrappedObject) wrapper).value;
    }

    // A remote wrapper is expected to hold the object in its only non-synthetic private field
    IBinder binder = wrapper.asBinder();
    Field[] fields = binder.getClass().getDeclaredFields();
    Field field = null;
    int count = 0;

    for (Field declaredField : fields) {
      if (!declaredField.isSynthetic()) {
        count++;
        field = declaredField;
      }
    }
    // Zero or several candidate fields are rejected; the message reports the total field count,
    // synthetic ones included.
    if (count != 1) {
      throw new IllegalArgumentException("Unexpected number of IObjectWrapper declared fields: " + fields.length);
    }

    // An accessible field is refused, so only a private holder field is read.
    if (field.isAccessible()) {
      throw new IllegalArgumentException("IObjectWrapper declared field not private!");
    }

    field.setAccessible(true);
    try
    {
      return (T) field.get(binder);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException("Binder object is null.", e);
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException("Could not access the field in remoteBinder.", e);
    }
  }
}
