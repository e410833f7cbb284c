package com.tencent.turing;

public class TouchDispatcherHolder extends SingletonHolder<TouchDispatcher> {
    @Override
    protected TouchDispatcher create() {
        return new TouchDispatcher();
    }
}
