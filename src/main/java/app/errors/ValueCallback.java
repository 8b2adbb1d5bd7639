/*
 * A single-method callback that can be written as a lambda or method reference.
 */
package app.errors;

/**
 * 仅接受一个参数并且没有返回值的接口
 */
@FunctionalInterface
public interface ValueCallback <T1> {
  void onValue(T1 value);
}
