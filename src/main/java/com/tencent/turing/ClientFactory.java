package com.tencent.turing;

public class ClientFactory extends LazyHolder<TuringClient> {
    @Override
    protected TuringClient create() {
        return new TuringClient(this);
    }
}
