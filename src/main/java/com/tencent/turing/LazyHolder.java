package com.tencent.turing;

/**
 * The client's name for SingletonHolder.
 */
public abstract class LazyHolder<T> extends SingletonHolder<T> {
}
