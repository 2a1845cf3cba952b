package app.functional;

import kotlin.Function;

public interface ResultVarargsCall<R> extends VarargsCall<R>, Function<R> {
}
