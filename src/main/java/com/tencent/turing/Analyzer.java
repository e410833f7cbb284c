package com.tencent.turing;

/**
 * The environment's analyzer slot; nothing sets one.
 */
public class Analyzer {
}
