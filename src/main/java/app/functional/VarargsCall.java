package app.functional;

public interface VarargsCall<R> {
    R call(Object... args);
}
