/*
 * Declares one method that ActivityC implements to inject a MainActivity.
 */
package store.baniyas;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
