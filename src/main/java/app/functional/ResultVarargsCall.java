package app.functional;

import base.ResultFunction;

public interface ResultVarargsCall<R> extends VarargsCall<R>, ResultFunction<R> {
}
